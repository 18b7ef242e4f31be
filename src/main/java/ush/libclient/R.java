package ush.libclient;

public final class R {
    public static final class array {
        public static final int pref_fontsize_list_titles = 0x7f070002;
        public static final int pref_fontsize_list_values = 0x7f070003;
        public static final int pref_sort_list_titles = 0x7f070000;
        public static final int pref_sort_list_values = 0x7f070001;
    }
    public static final class attr {
        public static final int collapsible = 0x7f010001;
        public static final int handle_trackball_press = 0x7f010005;
        public static final int indent_width = 0x7f010004;
        public static final int indicator_background = 0x7f010007;
        public static final int indicator_gravity = 0x7f010006;
        public static final int indicator_unknown = 0x7f010008;
        public static final int row_background = 0x7f010009;
        public static final int src_collapsed = 0x7f010003;
        public static final int src_expanded = 0x7f010002;
        public static final int textAppearanceMy = 0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int av_download = 0x7f020000;
        public static final int av_download_small = 0x7f020001;
        public static final int book_reserve = 0x7f020002;
        public static final int book_reserve_small = 0x7f020003;
        public static final int btn_check_off = 0x7f020004;
        public static final int btn_check_on = 0x7f020005;
        public static final int collapsed = 0x7f020006;
        public static final int divider = 0x7f020007;
        public static final int expanded = 0x7f020008;
        public static final int folder_close = 0x7f020009;
        public static final int folder_nochildren = 0x7f02000a;
        public static final int folder_open = 0x7f02000b;
        public static final int folder_unknown = 0x7f02000c;
        public static final int ic_btn_search = 0x7f02000d;
        public static final int ic_clear = 0x7f02000e;
        public static final int ic_clear_disabled = 0x7f02000f;
        public static final int ic_clear_holo_light = 0x7f020010;
        public static final int ic_clear_normal = 0x7f020011;
        public static final int ic_clear_search_api_disabled_holo_light = 0x7f020012;
        public static final int ic_clear_search_api_holo_light = 0x7f020013;
        public static final int ic_find_next = 0x7f020014;
        public static final int ic_find_next_holo_light = 0x7f020015;
        public static final int ic_find_prev = 0x7f020016;
        public static final int ic_find_prev_holo_light = 0x7f020017;
        public static final int ic_launcher = 0x7f020018;
        public static final int ic_menu_btn_add = 0x7f020019;
        public static final int ic_menu_btn_add_small = 0x7f02001a;
        public static final int ic_menu_close_clear_cancel = 0x7f02001b;
        public static final int ic_menu_download = 0x7f02001c;
        public static final int ic_menu_download_small = 0x7f02001d;
        public static final int ic_menu_login = 0x7f02001e;
        public static final int ic_menu_settings_holo_light = 0x7f02001f;
        public static final int ic_menu_star = 0x7f020020;
        public static final int list_selector_background = 0x7f020021;
        public static final int list_selector_background_disabled = 0x7f020022;
        public static final int list_selector_background_focus = 0x7f020023;
        public static final int list_selector_background_longpress = 0x7f020024;
        public static final int list_selector_background_pressed = 0x7f020025;
        public static final int list_selector_background_transition = 0x7f020026;
    }
    public static final class id {
        public static final int LayoutSearchForm = 0x7f0a0020;
        public static final int LayoutSearchFormToolbar = 0x7f0a001c;
        public static final int NumberPicker = 0x7f0a0049;
        public static final int action_add_to_favorites = 0x7f0a0052;
        public static final int action_change_password = 0x7f0a0050;
        public static final int action_favorites = 0x7f0a004f;
        public static final int action_login = 0x7f0a004e;
        public static final int action_remove_from_favorites = 0x7f0a0053;
        public static final int action_settings = 0x7f0a0051;
        public static final int bottom = 0x7f0a0000;
        public static final int button1 = 0x7f0a003d;
        public static final int buttonCards = 0x7f0a002c;
        public static final int buttonChange = 0x7f0a000f;
        public static final int buttonDownload = 0x7f0a0011;
        public static final int buttonLogin = 0x7f0a002a;
        public static final int buttonRequest = 0x7f0a0010;
        public static final int buttonStart = 0x7f0a002b;
        public static final int buttonZoom = 0x7f0a002d;
        public static final int cardItem = 0x7f0a0045;
        public static final int center = 0x7f0a0001;
        public static final int center_horizontal = 0x7f0a0002;
        public static final int center_vertical = 0x7f0a0003;
        public static final int checkBoxExtra = 0x7f0a001d;
        public static final int clip_horizontal = 0x7f0a0004;
        public static final int clip_vertical = 0x7f0a0005;
        public static final int condInfoView = 0x7f0a0025;
        public static final int context_menu_collapse = 0x7f0a004c;
        public static final int context_menu_delete = 0x7f0a004d;
        public static final int context_menu_expand_all = 0x7f0a004a;
        public static final int context_menu_expand_item = 0x7f0a004b;
        public static final int docCard = 0x7f0a0040;
        public static final int docCardOrig = 0x7f0a0041;
        public static final int docChildrenDivider = 0x7f0a0018;
        public static final int docChildrenTitle = 0x7f0a0019;
        public static final int docDesc = 0x7f0a0014;
        public static final int docDescLayout = 0x7f0a0013;
        public static final int docDownload = 0x7f0a0043;
        public static final int docExtra = 0x7f0a0044;
        public static final int docId = 0x7f0a003f;
        public static final int docInfoView = 0x7f0a0023;
        public static final int docParent = 0x7f0a0017;
        public static final int docParentDivider = 0x7f0a0015;
        public static final int docParentTitle = 0x7f0a0016;
        public static final int docRequest = 0x7f0a0042;
        public static final int favoritesListView = 0x7f0a0027;
        public static final int fill = 0x7f0a0006;
        public static final int fill_horizontal = 0x7f0a0007;
        public static final int fill_vertical = 0x7f0a0008;
        public static final int givenHistory = 0x7f0a0035;
        public static final int icon = 0x7f0a003e;
        public static final int imageButtonSearch = 0x7f0a001e;
        public static final int layout = 0x7f0a0039;
        public static final int left = 0x7f0a0009;
        public static final int list = 0x7f0a003c;
        public static final int loginEdit = 0x7f0a0028;
        public static final int mainTreeView = 0x7f0a0038;
        public static final int nextButton = 0x7f0a0022;
        public static final int pageInfoView = 0x7f0a0024;
        public static final int passwordEdit = 0x7f0a0029;
        public static final int passwordEdit1 = 0x7f0a000d;
        public static final int passwordEdit2 = 0x7f0a000e;
        public static final int passwordOldEdit = 0x7f0a000c;
        public static final int personName = 0x7f0a0033;
        public static final int prevButton = 0x7f0a0021;
        public static final int readerCardListView = 0x7f0a0036;
        public static final int requestPlace = 0x7f0a001b;
        public static final int resultListView = 0x7f0a0026;
        public static final int right = 0x7f0a000a;
        public static final int scroll = 0x7f0a0012;
        public static final int scrollViewSearchForm = 0x7f0a001f;
        public static final int spinnerDataType = 0x7f0a0034;
        public static final int test = 0x7f0a002e;
        public static final int text1 = 0x7f0a003a;
        public static final int text2 = 0x7f0a003b;
        public static final int textInfo1 = 0x7f0a002f;
        public static final int textInfo2 = 0x7f0a0030;
        public static final int textInfo3 = 0x7f0a0031;
        public static final int textInfo4 = 0x7f0a0032;
        public static final int textTopicSelected = 0x7f0a0037;
        public static final int top = 0x7f0a000b;
        public static final int treeview_list_item_frame = 0x7f0a0048;
        public static final int treeview_list_item_image = 0x7f0a0047;
        public static final int treeview_list_item_image_layout = 0x7f0a0046;
        public static final int userId = 0x7f0a001a;
    }
    public static final class layout {
        public static final int activity_change_password = 0x7f030000;
        public static final int activity_doc_desc = 0x7f030001;
        public static final int activity_doc_requestform = 0x7f030002;
        public static final int activity_doc_searchform = 0x7f030003;
        public static final int activity_doc_searchresult = 0x7f030004;
        public static final int activity_favorites = 0x7f030005;
        public static final int activity_login = 0x7f030006;
        public static final int activity_main = 0x7f030007;
        public static final int activity_reader_library_card = 0x7f030008;
        public static final int activity_topic = 0x7f030009;
        public static final int activity_zoom = 0x7f03000a;
        public static final int activity_zoom2 = 0x7f03000b;
        public static final int activity_zoom3 = 0x7f03000c;
        public static final int dir_item = 0x7f03000d;
        public static final int result_item = 0x7f03000e;
        public static final int result_item2 = 0x7f03000f;
        public static final int result_item3 = 0x7f030010;
        public static final int result_itemex = 0x7f030011;
        public static final int spinnerlayout = 0x7f030012;
        public static final int spinnerlayoutrow = 0x7f030013;
        public static final int topic_list_item = 0x7f030014;
        public static final int topic_tree_list_item_wrapper = 0x7f030015;
    }
    public static final class menu {
        public static final int context_menu = 0x7f090000;
        public static final int main = 0x7f090001;
        public static final int popup = 0x7f090002;
    }
    public static final class string {
        public static final int Annotation_filter_title = 0x7f060022;
        public static final int Author_filter_title = 0x7f060017;
        public static final int Cipher_filter_title = 0x7f060021;
        public static final int Discipline_filter_title = 0x7f060025;
        public static final int DocumentType_filter_title = 0x7f06001b;
        public static final int HasFile_filter_text = 0x7f060024;
        public static final int HasFile_filter_title = 0x7f060023;
        public static final int ISBN_filter_title = 0x7f060020;
        public static final int Language_filter_title = 0x7f06001a;
        public static final int PublicationPlace_filter_title = 0x7f06001d;
        public static final int PublicationYear_filter_title = 0x7f06001c;
        public static final int Publisher_filter_title = 0x7f06001e;
        public static final int Title_filter_title = 0x7f060018;
        public static final int Topic_filter_title = 0x7f060019;
        public static final int UDC_filter_title = 0x7f06001f;
        public static final int action_change_password = 0x7f060058;
        public static final int action_favorites = 0x7f060059;
        public static final int action_login = 0x7f060057;
        public static final int action_settings = 0x7f060056;
        public static final int action_sign_in = 0x7f060077;
        public static final int action_sign_in_short = 0x7f060078;
        public static final int add_to_favorites_text = 0x7f06006e;
        public static final int added_to_favorites = 0x7f060066;
        public static final int addresstext = 0x7f060004;
        public static final int allfields = 0x7f060016;
        public static final int app_name = 0x7f060000;
        public static final int asc = 0x7f060028;
        public static final int authortext = 0x7f060006;
        public static final int cancel_button_text = 0x7f060053;
        public static final int cancelbutton = 0x7f06000f;
        public static final int cannot_connect = 0x7f060003;
        public static final int cannot_load_filters = 0x7f060013;
        public static final int cant_view_file = 0x7f060044;
        public static final int card_title = 0x7f06000c;
        public static final int cards = 0x7f060046;
        public static final int change_button_text = 0x7f060071;
        public static final int children_title = 0x7f060036;
        public static final int clear_topic = 0x7f06009c;
        public static final int close = 0x7f06000a;
        public static final int collapse_all_condesed = 0x7f060097;
        public static final int collapse_all_menu = 0x7f060096;
        public static final int collapsible_condensed_disable = 0x7f060095;
        public static final int collapsible_condensed_enable = 0x7f060093;
        public static final int collapsible_menu_disable = 0x7f060094;
        public static final int collapsible_menu_enable = 0x7f060092;
        public static final int delete_menu = 0x7f06009a;
        public static final int delete_menu_condensed = 0x7f06009b;
        public static final int deliver_place = 0x7f060063;
        public static final int desc = 0x7f060029;
        public static final int docdesc_error = 0x7f060038;
        public static final int donetext = 0x7f060005;
        public static final int download_button = 0x7f060033;
        public static final int downloading = 0x7f060043;
        public static final int empty_result = 0x7f06000e;
        public static final int error_field_required = 0x7f06007c;
        public static final int error_incorrect_password = 0x7f06007b;
        public static final int error_invalid_email = 0x7f060079;
        public static final int error_invalid_password = 0x7f06007a;
        public static final int error_title = 0x7f06000b;
        public static final int expand_all_condensed = 0x7f060091;
        public static final int expand_all_menu = 0x7f060090;
        public static final int expand_menu = 0x7f060098;
        public static final int expand_menu_condensed = 0x7f060099;
        public static final int extfolder_not_available = 0x7f060045;
        public static final int failed_to_create = 0x7f06004b;
        public static final int fancy_menu_condensed = 0x7f06008f;
        public static final int fancy_menu_name = 0x7f06008e;
        public static final int favorites_text = 0x7f06005e;
        public static final int folder = 0x7f06004c;
        public static final int get_date = 0x7f06006a;
        public static final int given_history = 0x7f06005f;
        public static final int given_text = 0x7f06005b;
        public static final int infodocuments = 0x7f060014;
        public static final int infopage = 0x7f060015;
        public static final int invalid_address = 0x7f06004d;
        public static final int item_available = 0x7f060035;
        public static final int item_count = 0x7f060034;
        public static final int item_no = 0x7f060068;
        public static final int loading = 0x7f060010;
        public static final int login_button_text = 0x7f060054;
        public static final int login_text = 0x7f06004f;
        public static final int menu_settings = 0x7f060001;
        public static final int must_return_date = 0x7f06006b;
        public static final int nametext = 0x7f060007;
        public static final int new_folder = 0x7f060049;
        public static final int new_folder_name = 0x7f06004a;
        public static final int next_page = 0x7f06009d;
        public static final int no_document_returned = 0x7f06003e;
        public static final int no_favorites = 0x7f060065;
        public static final int no_request_result = 0x7f06003f;
        public static final int no_response_returned = 0x7f060055;
        public static final int no_serviceplace_selected = 0x7f06003d;
        public static final int no_userid = 0x7f06003c;
        public static final int ok = 0x7f060009;
        public static final int order_status = 0x7f06006d;
        public static final int order_text = 0x7f06005c;
        public static final int orderbutton = 0x7f060032;
        public static final int parent_title = 0x7f060037;
        public static final int password_new_text = 0x7f060051;
        public static final int password_old_text = 0x7f060052;
        public static final int password_text = 0x7f060050;
        public static final int passwords_different = 0x7f060073;
        public static final int place_date = 0x7f060060;
        public static final int prev_page = 0x7f06009e;
        public static final int pref_default_folder = 0x7f060085;
        public static final int pref_default_sd = 0x7f060082;
        public static final int pref_default_url = 0x7f060080;
        public static final int pref_dialog_title_folder = 0x7f060084;
        public static final int pref_dialog_title_sort = 0x7f060089;
        public static final int pref_header_general = 0x7f06007e;
        public static final int pref_header_search_fields = 0x7f06008a;
        public static final int pref_header_sort = 0x7f060087;
        public static final int pref_title_folder = 0x7f060083;
        public static final int pref_title_fontsize = 0x7f060086;
        public static final int pref_title_sd = 0x7f060081;
        public static final int pref_title_search_fields = 0x7f06008b;
        public static final int pref_title_sort = 0x7f060088;
        public static final int pref_title_url = 0x7f06007f;
        public static final int prompt_email = 0x7f060075;
        public static final int prompt_password = 0x7f060076;
        public static final int qty = 0x7f060069;
        public static final int refuse_date = 0x7f060061;
        public static final int refuse_reason_text = 0x7f060062;
        public static final int refuse_text = 0x7f06005d;
        public static final int remove_from_favorites_text = 0x7f06006f;
        public static final int removed_from_favorites = 0x7f060067;
        public static final int request_error = 0x7f060002;
        public static final int request_failed_title = 0x7f060041;
        public static final int request_success = 0x7f060040;
        public static final int return_date = 0x7f06006c;
        public static final int searchform_activity_title = 0x7f060011;
        public static final int serviceplace = 0x7f06003b;
        public static final int simple_menu_condensed = 0x7f06008d;
        public static final int simple_menu_name = 0x7f06008c;
        public static final int sortby = 0x7f060026;
        public static final int sortfield = 0x7f060027;
        public static final int spinnerfilter_no_conditions = 0x7f060030;
        public static final int startbutton = 0x7f060012;
        public static final int success_title = 0x7f060042;
        public static final int textfilter_contains_text = 0x7f06002a;
        public static final int textfilter_contains_words = 0x7f06002b;
        public static final int textfilter_starts_with = 0x7f06002c;
        public static final int title_activity_cards = 0x7f060047;
        public static final int title_activity_change_password = 0x7f060070;
        public static final int title_activity_doc = 0x7f060031;
        public static final int title_activity_doc_order = 0x7f060039;
        public static final int title_activity_favorites = 0x7f060064;
        public static final int title_activity_login = 0x7f06004e;
        public static final int title_activity_login_activity2 = 0x7f060074;
        public static final int title_activity_reader_library_card = 0x7f06005a;
        public static final int title_activity_result = 0x7f060008;
        public static final int title_activity_settings = 0x7f06007d;
        public static final int title_activity_zoom = 0x7f060048;
        public static final int topicfilter_any = 0x7f06002f;
        public static final int topicfilter_topic = 0x7f06002e;
        public static final int topicfilter_tree = 0x7f06002d;
        public static final int userid = 0x7f06003a;
        public static final int wrong_content_type = 0x7f06000d;
        public static final int wrong_old_password = 0x7f060072;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080003;
        public static final int MyTextView = 0x7f080001;
        public static final int TextAppearanceMy = 0x7f080002;
        public static final int treeViewListStyle = 0x7f080004;
    }
    public static final class xml {
        public static final int pref_general = 0x7f040000;
        public static final int pref_general_short = 0x7f040001;
        public static final int pref_headers = 0x7f040002;
        public static final int pref_search_fields = 0x7f040003;
        public static final int pref_sort = 0x7f040004;
        public static final int pref_sortnum = 0x7f040005;
        public static final int pref_sortnum_dlg = 0x7f040006;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a TreeViewList.
         * <p>Includes the following attributes:</p>
         * <table class="jd-sumtable"><tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TreeViewList_collapsible ush.libclient:collapsible}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_handle_trackball_press ush.libclient:handle_trackball_press}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_indent_width ush.libclient:indent_width}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_indicator_background ush.libclient:indicator_background}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_indicator_gravity ush.libclient:indicator_gravity}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_indicator_unknown ush.libclient:indicator_unknown}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_row_background ush.libclient:row_background}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_src_collapsed ush.libclient:src_collapsed}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #TreeViewList_src_expanded ush.libclient:src_expanded}</code></td><td>&nbsp;</td></tr>
         * </table>
         * @see #TreeViewList_collapsible
         * @see #TreeViewList_handle_trackball_press
         * @see #TreeViewList_indent_width
         * @see #TreeViewList_indicator_background
         * @see #TreeViewList_indicator_gravity
         * @see #TreeViewList_indicator_unknown
         * @see #TreeViewList_row_background
         * @see #TreeViewList_src_collapsed
         * @see #TreeViewList_src_expanded
         */
        public static final int[] TreeViewList = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 
            0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#collapsible}
          attribute's value can be found in the {@link #TreeViewList} array.

         * @attr name ush.libclient:collapsible
         */
        public static final int TreeViewList_collapsible = 0;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#handle_trackball_press}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:handle_trackball_press
         */
        public static final int TreeViewList_handle_trackball_press = 4;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#indent_width}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:indent_width
         */
        public static final int TreeViewList_indent_width = 3;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#indicator_background}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:indicator_background
         */
        public static final int TreeViewList_indicator_background = 6;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#indicator_gravity}
          attribute's value can be found in the {@link #TreeViewList} array.

         * @attr name ush.libclient:indicator_gravity
         */
        public static final int TreeViewList_indicator_gravity = 5;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#indicator_unknown}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:indicator_unknown
         */
        public static final int TreeViewList_indicator_unknown = 7;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#row_background}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:row_background
         */
        public static final int TreeViewList_row_background = 8;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#src_collapsed}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:src_collapsed
         */
        public static final int TreeViewList_src_collapsed = 2;
        /**
          <p>This symbol is the offset where the {@link ush.libclient.R.attr#src_expanded}
          attribute's value can be found in the {@link #TreeViewList} array.


         * @attr name ush.libclient:src_expanded
         */
        public static final int TreeViewList_src_expanded = 1;
    }
}
