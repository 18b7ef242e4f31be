/*
 * Builds a search form whose fields come from XML that describes filters, then turns the user's
 * entries into a query string for DocSearchResultActivity. loadForm fetches the form from the
 * configured address. onRefresh parses the XML into searchFilters and creates one row of widgets
 * for each filter. It gives every widget a view id equal to the filter's id plus a fixed offset.
 * search and onShowExtraClick later find the widgets by those same ids, so they only work after
 * onRefresh has built the views. The chosen topic is shared with TopicActivity through the
 * TopicData singleton and is stored in the tag of textTopic.
 */
package ush.libclient;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The screen rebuilds itself from xmlData after recreation instead of fetching the form again.
 * Offsets from the filter id used here are: 0 for the main field, 1 for the condition spinner,
 * second interval field or topic checkbox, 3 for the interval dash or topic clear button, 4 for
 * the title and 5 for the divider.
 */
public class DocSearchFormActivity extends MyBaseRequestActivity {
	private static final String TAG = DocSearchFormActivity.class
			.getSimpleName();

	/**
	 * Holds the filter definitions parsed by onRefresh; search and onShowExtraClick iterate over
	 * it in the same order.
	 */
	private final SearchFormFilters searchFilters;

	private boolean showExtra;
	/**
	 * The last form URL requested; loadForm skips a network fetch when the URL is unchanged and
	 * xmlData is already cached.
	 */
	private String prevurl;
	/**
	 * The raw form XML from the last successful parse; it is saved in the instance state so the
	 * form can be rebuilt without a request.
	 */
	private String xmlData;

	// views
	private CheckBox checkBoxShowExtra;
	private LinearLayout mainLayout;
	private ImageButton buttonTopicClear;
	private TextView textTopic;
	/**
	 * Holds the three sort-order spinners, filled by onRefresh; Settings.getSortNum() decides how
	 * many of them are visible and sent.
	 */
	private Spinner[] sortSpinners = new Spinner[3];

	private final LinearLayout.LayoutParams lparamsLayout;
	private final LinearLayout.LayoutParams lparamsTitle;
	private final LinearLayout.LayoutParams lparamsDropDown;
	private final LinearLayout.LayoutParams lparamsField;
	private final LinearLayout.LayoutParams lparamsRight;
	private final LinearLayout.LayoutParams lparamsSpinner;
	private final LinearLayout.LayoutParams lparamsDivider;
	
    /**
     * The italic placeholder shown when no topic is chosen. It needs the activity's resources, so
     * it is built in onCreate and not in the constructor.
     */
    private String NO_TOPIC;

	/**
	 * The layout parameters are built once here and shared by every created view. Orientation is
	 * checked when the activity is constructed, so a rotation gets new parameters only when a new
	 * instance is created.
	 */
	public DocSearchFormActivity() {
		lparamsLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparamsTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		lparamsTitle.gravity = Gravity.CENTER_VERTICAL;

		lparamsDropDown = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		lparamsDropDown.gravity = Gravity.CENTER_VERTICAL;
		lparamsRight = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		lparamsRight.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lparamsField = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		lparamsField.gravity = Gravity.CENTER_VERTICAL;

		// In landscape a width of 0 with weight 1 makes the visible sort spinners share one
		// horizontal row equally. In portrait each spinner fills the width of a vertical column.
		if (Global.isLandscape()) {
			lparamsSpinner = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			lparamsSpinner.gravity = Gravity.FILL_VERTICAL;
		} else {
			lparamsSpinner = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		}

		lparamsDivider = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);

		searchFilters = SearchFormFilters.getFilterList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.searchform_activity_title);
		setContentView(R.layout.activity_doc_searchform);

		NO_TOPIC = "<" + getString(R.string.topicfilter_any) + ">";

		mainLayout = (LinearLayout) findViewById(R.id.LayoutSearchForm);

		checkBoxShowExtra = (CheckBox) findViewById(R.id.checkBoxExtra);

		setReloadMode(RELOAD_CHANGEFONTSCALE);

		// A restored, non-empty form is rebuilt locally and no request is made. A fresh start
		// clears any topic left in the shared TopicData from an earlier search.
		if ((savedInstanceState != null)) {
			showExtra = savedInstanceState.getBoolean("extra");
			xmlData = savedInstanceState.getString("searchform");
			if ((xmlData != null) && (!xmlData.equals(""))) {
				onRefresh(xmlData);
				return;
			}
		} else {
			TopicData.getInstance().reset();
		}
		loadForm(true);
	}

	@Override
	protected void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("full", true);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("extra", showExtra);
		outState.putString("searchform", xmlData);
		if (textTopic != null) {
			TopicItem item = (TopicItem) textTopic.getTag();
			if (item != null) {
				outState.putSerializable("topic", item);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen with Back clears the stored login, so returning to the form starts
		// without it.
		LoginInfo.getInstance().resetLoginInfo();
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the topic picker, which leaves its choice in TopicData. Request code 2
		// is the settings screen; loadForm(false) then fetches again only if the address has
		// changed.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				TopicItem topic = TopicData.getInstance().getTopic();
				setTopic(topic);
			} else if (requestCode == 2) {
				loadForm(false);
			}
		}
	}

	/**
	 * With oncreate true and an empty address, the settings screen opens instead of showing an
	 * error. This way a first run leads straight to entering an address.
	 */
	private void loadForm(boolean oncreate) {
		if (!Global.isValidURL(Settings.getAddress())) {
			if (oncreate && (Settings.getAddress().length() <= 0)) {
				showSettings();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorMessage(DocSearchFormActivity.this, getString(
								R.string.invalid_address)
								+ ": "
								+ Settings.getAddressNoPrefix(),
								getString(R.string.error_title),
								getString(R.string.menu_settings));
					}
				});
			}
			return;
		}

		String urltext = Settings.getAddress() + "DocSearchForm?view=xml";

		// When the form is already loaded from the same URL, only the visibility of the extra
		// filters and the sort spinners is brought back in line with the checkbox and the sort
		// count in Settings. This path expects sortSpinners to be filled and getSortNum() to be at
		// most 3.
		if ((xmlData != null) && (urltext.equals(prevurl))) {
			if (!checkBoxShowExtra.isChecked()) {
				onShowExtraClick(null);
			}
			int i;
			for (i = 0; i < Settings.getSortNum(); i++) {
				sortSpinners[i].setVisibility(View.VISIBLE);
			}
			for (; i < 3; i++) {
				sortSpinners[i].setVisibility(View.GONE);
			}
			return;
		}
		prevurl = urltext;

		RequestThread requestThread = new RequestThread(this,
				getShowResultSettings(), urltext);
		requestThread.start();
	}

	private TextView createTextView(Filter filter, int idx) {
		TextView t = new TextView(this);
		// A title made with idx 0 gets offset 4; any other idx shares offset 0 with the main
		// field. The interval row resets its second label's id itself.
		t.setId(((idx == 0) ? 4 : 0) + filter.getId());
		t.setLayoutParams(lparamsTitle);
		t.setGravity(Gravity.CENTER_VERTICAL);
		if (idx == 0) {
			t.setText(filter.getTitle());
		}
		t.setMinEms(4);

		// Extra filters start hidden unless the Show Extra checkbox is on; onShowExtraClick
		// toggles them later.
		if (filter.isExtra() && !showExtra) {
			t.setVisibility(View.GONE);
		}
		return t;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Spinner createSpinner(Filter filter, SpinnerAdapter adapter,
			boolean isField) {
		Spinner s;
		// Older platforms cannot take the dialog mode argument, so they use the default
		// constructor. BIGLIST filters use MySpinner on both paths.
		if (Global.isOldVersion()) {
			if (filter.getType() == Filter.FilterType.FILTERTYPE_BIGLIST) {
				s = new MySpinner(this);
			} else {
				s = new Spinner(this);
			}
		} else {
			if (filter.getType() == Filter.FilterType.FILTERTYPE_BIGLIST) {
				s = new MySpinner(this, Spinner.MODE_DIALOG);
			} else {
				s = new Spinner(this, Spinner.MODE_DIALOG);
			}
		}
		// A field spinner takes offset 0 and a condition spinner takes offset 1. search depends on
		// this when it reads v and v2.
		s.setId((isField ? 0 : 1) + filter.getId());
		s.setAdapter(adapter);

		s.setLayoutParams((isField) ? lparamsField : lparamsDropDown);
		s.setPrompt(filter.getTitle());
		s.setSelection(0);

		if (filter.isExtra() && !showExtra) {
			s.setVisibility(View.GONE);
		}
		return s;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Spinner createSortSpinner(int i) {
		Spinner spinner;
		if (Global.isOldVersion()) {
			spinner = new Spinner(this);
		} else {
			spinner = new Spinner(this, Spinner.MODE_DIALOG);
		}
		// Ids start above Filter.getMaxId() so they cannot collide with filter views; the "sort
		// by" label takes getMaxId()+1, and spinners 1 to 3 take +2 to +4.
		spinner.setId(Filter.getMaxId() + i + 1);
		spinner.setLayoutParams(lparamsSpinner);
		spinner.setPrompt(getString(R.string.sortfield) + " " + i);
		return spinner;
	}

	private EditText createEditText(Filter filter, int idx) {
		EditText e = new EditText(this);
		// Offset idx lets an interval filter create its lower field with idx 0 and its upper field
		// with idx 1.
		e.setId(filter.getId() + idx);
		e.setLayoutParams(lparamsField);
		e.setGravity(Gravity.CENTER_VERTICAL);
		e.setSingleLine(false);
		e.setHorizontallyScrolling(false);
		if (filter.isExtra() && !showExtra) {
			e.setVisibility(View.GONE);
		}
		return e;
	}

	private CheckBox createCheckBox(Filter filter) {
		CheckBox c = new CheckBox(this);
		c.setId(filter.getId());
		c.setLayoutParams(lparamsField);
		c.setText(filter.getText());
		if (filter.isExtra() && !showExtra) {
			c.setVisibility(View.GONE);
		}
		return c;
	}

	private View createDivider(Filter filter) {
		View v;
		v = new View(this);
		v.setId(filter.getId() + 5);
		v.setBackgroundResource(Global.getDivider());
		v.setLayoutParams(lparamsDivider);
		if (filter.isExtra() && !showExtra) {
			v.setVisibility(View.GONE);
		}
		return v;
	}

	private LinearLayout createLayout(Filter filter) {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(lparamsLayout);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	@Override
	protected void onRefresh(String xmlSearchForm) {
		// If parsing fails, the current views and xmlData stay as they were. On success the layout
		// is cleared before any new row is added.
		if (!searchFilters.loadActiveFilters(xmlSearchForm)) {
			Global.showMessage(this, R.string.cannot_load_filters,
					R.string.error_title);
		} else {
			mainLayout.removeAllViewsInLayout();
			xmlData = xmlSearchForm;
			if (searchFilters.size() == 0) {
				return;
			}
			ListDataPair sortAdapterData = new ListDataPair();
			// Sort keys are a direction sign followed by the sort name, with "+none" first as the
			// default. Each sortable filter adds an ascending and a descending entry. Its label
			// drops the last character of the title, so a title such as "Year:" gives "Year"
			// followed by the asc or desc text. Sortable filters therefore need a non-empty title.
			sortAdapterData.add(new DataPair("+none", "--"));
			for (Filter filter : searchFilters) {
				if (filter.isSortable()) {
					sortAdapterData.add(new DataPair("+"
							+ filter.getSortName(), filter.getTitle()
							.substring(0, filter.getTitle().length() - 1) + " "
							+ getString(R.string.asc)));
					sortAdapterData.add(new DataPair("-"
							+ filter.getSortName(), filter.getTitle()
							.substring(0, filter.getTitle().length() - 1) + " "
							+ getString(R.string.desc)));
				}
				switch (filter.getType()) {
				// A text filter takes two rows: the title first, then a condition spinner (offset
				// 1) and the text field (offset 0).
				case FILTERTYPE_TEXT: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					TextView t = createTextView(filter, 0);
					layout.addView(t);
					layout = new LinearLayout(this);
					layout.setLayoutParams(lparamsLayout);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					mainLayout.addView(layout);

					ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
							this, R.layout.spinnerlayout, filter.getValueArray());
					listAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner s = createSpinner(filter, listAdapter, false);
					layout.addView(s);

					EditText e = createEditText(filter, 0);
					e.setInputType(InputType.TYPE_CLASS_TEXT);
					layout.addView(e);
					break;
				}
				// The topic field is a non-focusable EditText that opens the topic picker when
				// tapped. Its tag holds the chosen TopicItem, or null. The checkbox at offset 1
				// takes its label from the first value in the filter's list.
				case FILTERTYPE_TOPIC: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					TextView t = createTextView(filter, 0);
					layout.addView(t);
					CheckBox c = createCheckBox(filter); 
					c.setId(filter.getId()+1);
					c.setLayoutParams(lparamsRight);
					c.setText(filter.getValueArray()[0]);
					layout.addView(c);
					layout = new LinearLayout(this);

					layout.setLayoutParams(lparamsLayout);

					layout.setOrientation(LinearLayout.HORIZONTAL);
					mainLayout.addView(layout);
					t = createEditText(filter, 0);
					textTopic = t;
					t.setTag(null);
					t.setHorizontallyScrolling(false);
					t.setFocusable(false);
					t.setFocusableInTouchMode(false);
					t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openTopics();
						}
					});
					layout.addView(t);

					buttonTopicClear = new ImageButton(this);
					buttonTopicClear.setId(filter.getId() + 3);
					buttonTopicClear.setLayoutParams(lparamsDropDown);
					buttonTopicClear
							.setImageResource(Global.isOldVersion() ? R.drawable.ic_clear
									: R.drawable.ic_clear_holo_light);
					buttonTopicClear.setContentDescription(getString(R.string.clear_topic));
					buttonTopicClear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearTopic();
						}
					});
					layout.addView(buttonTopicClear);
					break;
				}
				case FILTERTYPE_STRING:
				case FILTERTYPE_INTEGER: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					TextView t = createTextView(filter, 0);
					layout.addView(t);
					EditText e = createEditText(filter, 0);
					e.setInputType((filter.getType() == Filter.FilterType.FILTERTYPE_STRING) ? InputType.TYPE_CLASS_TEXT
							: InputType.TYPE_CLASS_NUMBER);
					layout.addView(e);
					break;
				}
				case FILTERTYPE_INTERVAL: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					TextView t = createTextView(filter, 0);
					layout.addView(t);

					EditText e = createEditText(filter, 0);
					e.setInputType(InputType.TYPE_CLASS_NUMBER);
					layout.addView(e);

					// The dash label is created like a title but moved to offset 3, because offset
					// 4 is already used by the row's real title.
					t = createTextView(filter, 0);
					t.setId(filter.getId() + 3);
					t.setText(" \u2013 "); // en dash
					t.setMinEms(0);
					layout.addView(t);

					e = createEditText(filter, 1);
					e.setInputType(InputType.TYPE_CLASS_NUMBER);
					layout.addView(e);
					break;
				}
				case FILTERTYPE_LIST:
				case FILTERTYPE_BIGLIST: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					TextView t = createTextView(filter, 0);
					layout.addView(t);
					ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
							this, R.layout.spinnerlayout, filter.getValueArray());
					listAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner s = createSpinner(filter, listAdapter, true);
					layout.addView(s);
					break;
				}
				case FILTERTYPE_CHECKBOX: {
					LinearLayout layout = createLayout(filter);
					mainLayout.addView(layout);
					CheckBox c = createCheckBox(filter);
					layout.addView(c);
					break;
				}
				default:
					break;
				}

				View v = createDivider(filter);
				mainLayout.addView(v);
			}
			TextView t = new TextView(this);
			t.setId(Filter.getMaxId() + 1);
			t.setLayoutParams(lparamsTitle);
			t.setText(R.string.sortby);
			t.setMinEms(0);
			mainLayout.addView(t);

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(lparamsLayout);
			layout.setOrientation(Global.isLandscape() ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
			mainLayout.addView(layout);

			ArrayAdapter<DataPair> sortAdapter = new ArrayAdapter<DataPair>(
					this, R.layout.spinnerlayout,
					sortAdapterData.toArray(new DataPair[sortAdapterData.size()]));
			sortAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// A stored sort key that is missing from the current form falls back to index 0, the
			// "--" entry.
			for (int i = 1; i <= 3; i++) {
				Spinner s = createSortSpinner(i);
				s.setAdapter(sortAdapter);
				int index = sortAdapterData.indexOf(Settings.getSortField(i));
				if (index == -1) {
					index = 0;
				}
				s.setSelection(index);
				if (i > Settings.getSortNum()) {
					s.setVisibility(View.GONE);
				}
				layout.addView(s);
				sortSpinners[i - 1] = s;
			}

			// Done after the rows exist, because setTopic writes to textTopic and
			// buttonTopicClear, which the topic row has just created.
			setTopic(TopicData.getInstance().getTopic());

		}
	}

	private void clearTopic() {
		textTopic.setTypeface(null, Typeface.ITALIC);
		textTopic.setText(NO_TOPIC);
		// A null tag makes search leave out the topic parameters entirely.
		textTopic.setTag(null);
		buttonTopicClear.setEnabled(false);
	}

	private void setTopic(TopicItem topic) {
		if (topic != null) {
			textTopic.setTypeface(null, Typeface.NORMAL);
			textTopic.setText(topic.name);
			textTopic.setTag(topic);
			buttonTopicClear.setEnabled(true);
		} else {
			clearTopic();
		}
	}

	private void openTopics() {
		Intent intent = new Intent(this, TopicActivity.class);
		startActivityForResult(intent, 1);
	}

	public void onSearchClick(View v) {
		search();
	}

	public void onShowExtraClick(View v) {
		showExtra = checkBoxShowExtra.isChecked();
		for (Filter filter : searchFilters) {
			// Every offset below Filter.ID_STEP is probed. Ids that have no view are skipped, so
			// filter types that create fewer widgets are handled without special cases.
			for (int i = 0; i < Filter.ID_STEP; i++) {
				View vv = findViewById(filter.getId() + i);
				if (vv != null) {
					vv.setVisibility((filter.isExtra() && !showExtra) ? View.GONE
							: View.VISIBLE);
				}
			}
		}
	}

	private void search() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Filter filter : searchFilters) {
			// Hidden extra filters send nothing, even if they still hold values from before they
			// were hidden.
			if (filter.isExtra() && !showExtra) {
				continue;
			}
			View v = findViewById(filter.getId());
			View v2 = findViewById(filter.getId() + 1);

			switch (filter.getType()) {
			case FILTERTYPE_TEXT: {
				String value = ((EditText) v).getText().toString();
				if (!value.trim().equals("")) {
					params.add(new BasicNameValuePair(filter.getPostName(),
							value));
					// The condition is sent only together with a non-blank text value, and it is
					// taken from the spinner's selected position.
					params.add(new BasicNameValuePair(filter.getPostCondName(),
							filter.getValueListId(((Spinner) v2)
									.getSelectedItemPosition())));
				}
				break;
			}
			case FILTERTYPE_TOPIC: {
				TopicItem topic = (TopicItem) v.getTag();
				if (topic != null) {
					params.add(new BasicNameValuePair(filter.getPostName(),
							String.valueOf(topic.id)));
					// A checked box sends the first entry of the value list as the condition; an
					// unchecked box sends the second.
					if (((CheckBox) v2).isChecked()) {
						params.add(new BasicNameValuePair(filter
								.getPostCondName(), filter.getValueListId(0)));						
					} else {
						params.add(new BasicNameValuePair(filter
								.getPostCondName(), filter.getValueListId(1)));						
					}
				}
				break;
			}
			case FILTERTYPE_STRING:
			case FILTERTYPE_INTEGER: {
				String value = ((EditText) v).getText().toString();
				if (!value.trim().equals("")) {
					params.add(new BasicNameValuePair(filter.getPostName(),
							value));
				}
				break;
			}
			case FILTERTYPE_INTERVAL: {
				String value = ((EditText) v).getText().toString();
				if (!value.trim().equals("")) {
					params.add(new BasicNameValuePair(filter.getPostName(),
							value));
				}
				value = ((EditText) v2).getText().toString();
				if (!value.equals("")) {
					params.add(new BasicNameValuePair(filter.getPostName2(),
							value));
				}
				break;
			}
			case FILTERTYPE_LIST:
			case FILTERTYPE_BIGLIST: {
				// List filters always send a value, even when the first entry is selected.
				params.add(new BasicNameValuePair(filter.getPostName(), filter
						.getValueListId(((Spinner) v)
								.getSelectedItemPosition())));
				break;
			}
			case FILTERTYPE_CHECKBOX: {
				if (((CheckBox) v).isChecked()) {
					// A checked box sends its cond name as the value of its post name; an
					// unchecked box sends nothing.
					params.add(new BasicNameValuePair(filter.getPostName(),
							filter.getPostCondName()));
				}
				break;
			}
			default:
				break;
			}
		}
		// Only the first getSortNum() spinners are read. For a key such as "-year" this sends
		// sorting1=year and sorting_direction1=desc. The full key is stored so that the next
		// onRefresh can select the same entry again.
		for (int i = 1; i <= Settings.getSortNum(); i++) {
			DataPair data = (DataPair) sortSpinners[i - 1].getAdapter().getItem(
					sortSpinners[i - 1].getSelectedItemPosition());
			// key is a direction sign followed by the sort field name
			params.add(new BasicNameValuePair("sorting" + i, data.getKey()
					.substring(1)));
			params.add(new BasicNameValuePair("sorting_direction" + i, data
					.getKey().charAt(0) == '+' ? "asc" : "desc"));
			Settings.putSortField(i, data.getKey());
		}
		params.add(new BasicNameValuePair("page_size", String
				.valueOf(Settings.getPageSize())));

		showResultActivity(RequestThread.getQuery(params));
	}

	private void showResultActivity(String request) {
		// The keyboard is hidden before the result screen opens, since a field may still have
		// focus.
		Global.hideKeyboard(this);
		Intent intent = new Intent(this, DocSearchResultActivity.class);
		intent.putExtra("request", request);
		startActivity(intent);
	}
}
