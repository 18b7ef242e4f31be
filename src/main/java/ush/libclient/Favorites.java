/*
 * Keeps the user's favorite documents as one shared list, stored as JSON in the "favorites" string
 * preference. getInstance creates the instance on first use, and its constructor loads the stored
 * list. Adding or removing an entry saves the list at once and shows a toast, while resetFavorites
 * only clears the list in memory. Membership depends on FavoriteDoc.equals, which compares ids
 * only.
 */
package ush.libclient;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class Favorites
{
	private final static String TAG = Favorites.class.getSimpleName();
	private List<FavoriteDoc> favorites; 
	private static Favorites instance;
	
	public static Favorites getInstance()
	{
		if (instance == null)
			instance = new Favorites();
		return instance;
	}
	
	private Favorites()
	{
		favorites = new ArrayList<FavoriteDoc>();
		LoadFavorites();
	}
	
	public List<FavoriteDoc> getFavorites()
	{
		// Returns the live list, so changes that callers make are stored only at the next
		// SaveFavorites.
		return favorites;
	}
	
	public void addToFavorites(Context context, int docId, String docCard)
	{
		Log.d(TAG, "Trying to add: " + docId + ",'" + docCard + "'");
		FavoriteDoc favdoc = new FavoriteDoc(docId, docCard);
		if (!favorites.contains(favdoc))
		{
			favorites.add(favdoc);
			SaveFavorites();
			Toast.makeText(context, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
		}
	}

	public void resetFavorites()
	{
		favorites.clear();
	}

	public boolean isInFavorites(int docId)
	{
		// Card text plays no part in the lookup, because equality uses only the id.
		FavoriteDoc favdoc = new FavoriteDoc(docId, null);
		return favorites.contains(favdoc);
	}
	
	public void removeFromFavorites(Context context, int docId)
	{
		Log.d(TAG, "Removing: " + docId);
		FavoriteDoc favdoc = new FavoriteDoc(docId, null);
		int index = favorites.indexOf(favdoc);
		if (index != -1)
		{
			favorites.remove(index);
			SaveFavorites();
			Toast.makeText(context, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
		}
	}
	
    public void LoadFavorites()
    {
        Gson gson = new Gson();
        String jsonlist = Settings.getStringPreference("favorites", "");
        
        // An empty preference means nothing has been saved yet, so the empty list from the
        // constructor stays.
        if (!jsonlist.equals(""))
        {
        	Type favoritesType = new TypeToken<List<FavoriteDoc>>() {}.getType();
        	// Replaces the list object, so a list obtained earlier from getFavorites no longer
        	// tracks later changes.
        	favorites = gson.fromJson(jsonlist, favoritesType);
        	Log.d(TAG, "Loaded " + favorites.size() + " favorites");
        } 
    }

    public void SaveFavorites()
    {
        Gson gson = new Gson();
        String jsonlist = gson.toJson(favorites);
        
        Settings.putStringPreference("favorites", jsonlist);
    	
    }
	
}
