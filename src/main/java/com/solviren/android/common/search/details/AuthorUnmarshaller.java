/*
 * Reads an author from the nested author object of a JSON record, through one shared instance
 * whose constructor is private. The name is required, while url and imageUrl fall back to empty
 * strings when absent.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.Author;

import org.json.JSONException;
import org.json.JSONObject;

public class  AuthorUnmarshaller extends JsonObjectUnmarshaller<Author> {

    private static final String FIELD_NAME = "name";

    private static final String FIELD_URL = "url";

    private static final String FIELD_IMAGE_URL = "imageUrl";

    public static final String FIELD_AUTHOR = "author";

    private static final String LOG_TAG = AuthorUnmarshaller.class.getName();

    public static final AuthorUnmarshaller INSTANCE = new AuthorUnmarshaller();

    private AuthorUnmarshaller() {
    }

    @Override
    public Author doUnmarshal(JSONObject authorJson) {
        Author author = null;
        try {
            JSONObject apiAuthor = authorJson.getJSONObject(FIELD_AUTHOR);
            Author.Builder builder = new Author.Builder(apiAuthor.getString(FIELD_NAME));
            builder.url(apiAuthor.optString(FIELD_URL));
            builder.imageUrl(apiAuthor.optString(FIELD_IMAGE_URL));
            author = builder.build();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing author from " + authorJson);
        }
        return author;
    }

}
