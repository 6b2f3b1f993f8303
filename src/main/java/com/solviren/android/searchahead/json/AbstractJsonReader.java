package com.solviren.android.searchahead.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * A base class for building streaming JSON readers quickly.
 *
 */
public abstract class AbstractJsonReader {

    protected final static String LOG_TAG = "mq.android.json";

    protected boolean DEBUG_FLAG = false;

    /**
     * Caps the passes of the parse loop at 2,000,000. Reaching the cap ends parsing without an
     * error, and the parser is still closed and postprocess still runs.
     */
    protected static int MAX_LOOP_CHECK = 2000000;

    /**
     * Hold the fieldName values passed to the start handlers, innermost on top. Entries may be
     * null. Both stacks are replaced at the start of every parse.
     */
    protected Stack<String> arrayStack;
    protected Stack<String> objectStack;

    /**
     * Walks the token stream and dispatches each token to the matching handler.
     *
     * @param jp        the jsonParser
     */
    private final void executeParseLogic(JsonParser jp) throws IOException {
        // preprocess runs before the stacks are created, so it must not touch them; on the first
        // parse they are still null.
        preprocess();
        String fieldName;
        int ctr = 0;
        arrayStack = new Stack<String>();
        objectStack = new Stack<String>();

        while (ctr < MAX_LOOP_CHECK) {
            // Increment loop check
            ctr++;
            jp.nextToken();
            fieldName = jp.getCurrentName();

            logDebug(LOG_TAG, "FieldName: " + fieldName + ", " + jp.getCurrentToken());
            // The loop ends when jp.getCurrentName() and jp.getCurrentToken() both return null.
            if ((fieldName == null) && (jp.getCurrentToken() == null)) {
                break;
            }

            // After a FIELD_NAME token, jp.nextToken() is called again before dispatch, while fieldName
            // keeps the value read before that call.
            if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                jp.nextToken();
            }

            // A start or end handler that returns false stops the loop. The base handlers always
            // return true.
            if ((jp.getCurrentToken() == JsonToken.START_ARRAY)) {
                if (!handleStartArray(fieldName, jp)) {
                    break;
                }
            } else if ((jp.getCurrentToken() == JsonToken.END_OBJECT)) {
                if (!handleEndObject(fieldName, jp)) {
                    break;
                }
            } else if ((jp.getCurrentToken() == JsonToken.END_ARRAY)) {
                if (!handleEndArray(fieldName, jp)) {
                    break;
                }
            } else if ((jp.getCurrentToken() == JsonToken.START_OBJECT)) {
                if (!handleStartObject(fieldName, jp)) {
                    break;
                }
            } else {
                // Every token that is not an array or object boundary goes here, and this handler
                // cannot stop the loop.
                handleFieldParsing(fieldName, jp);
            }
        }
        // These run on a normal exit and at the loop cap. An IOException thrown inside the loop
        // skips both and propagates to the caller.
        jp.close();
        postprocess();
    }

    /**
     * All specific handling of fields encountered....
     *
     * @param fieldName the name of the current field
     * @param jp        the jsonParser
     */
    protected abstract void handleFieldParsing(String fieldName, JsonParser jp);

    /**
     * Called when the parser reaches the end of an array.
     *
     * @param fieldName the name of the current field
     * @param jp        the jsonParser
     * @return false to stop parsing
     */
    protected boolean handleEndArray(String fieldName, JsonParser jp) {
        // The stack is popped unchecked, so an end with no matching start throws
        // EmptyStackException, which is not an IOException.
        logDebug(LOG_TAG, "Ending array: " + arrayStack.pop());
        return true;
    }

    /**
     * Called when the parser reaches the start of an array.
     *
     * @param fieldName the name of the field that just opened
     * @param jp        the jsonParser
     * @return false to stop parsing
     */
    protected boolean handleStartArray(String fieldName, JsonParser jp) {
        logDebug(LOG_TAG, "Start array");
        try {
            arrayStack.push(fieldName);
        } catch (Exception t) {
            logError(LOG_TAG, "Parser error in handleStartArray: " + t.getMessage());
        }
        return true;
    }

    /**
     * Called when the parser reaches the end of an object.
     *
     * @param fieldName the name of the current field
     * @param jp        the jsonParser
     * @return false to stop parsing
     */
    protected boolean handleEndObject(String fieldName, JsonParser jp) {
        logDebug(LOG_TAG, "End Object: " + (fieldName));
        objectStack.pop();
        return true;
    }

    /**
     * Called when the parser reaches the start of an object.
     *
     * @param fieldName the name of the field that just opened
     * @param jp        the jsonParser
     * @return false to stop parsing
     */
    protected boolean handleStartObject(String fieldName, JsonParser jp) {
        try {
            objectStack.push(fieldName);
        } catch (Exception t) {
            logError(LOG_TAG, "Parser error in handleStartObject: " + t.getMessage());
        }
        return true;
    }

    /**
     * Parsing method that does most of the work for the object.
     *
     * @param jsonStream An {@link InputStream} to be parsed.
     */
    public void parseJSON(InputStream jsonStream) throws IOException {
        JsonFactory f = new JsonFactory();
        f.disable(JsonParser.Feature.ALLOW_COMMENTS);
        f.enable(JsonParser.Feature.ALLOW_COMMENTS);
        JsonParser jp = f.createParser(jsonStream);
        // Each call builds its own factory and parser.
        executeParseLogic(jp);
    }

    /**
     * Parsing method that does most of the work for the object.
     *
     * @param jsonString A {@link String} to be parsed.
     */
    public void parseJSON(String jsonString) throws IOException {
        JsonFactory f = new JsonFactory();
        f.disable(JsonParser.Feature.ALLOW_COMMENTS);
        f.enable(JsonParser.Feature.ALLOW_COMMENTS);
        JsonParser jp = f.createParser(jsonString);
        executeParseLogic(jp);
    }

    /**
     * Error logging hook; currently does nothing.
     *
     * @param tag tag to associate with this event
     * @param msg message to be associated with this exeception
     */
    protected void logError(String tag, String msg) {
    }

    /**
     * Debug logging hook; currently does nothing.
     *
     * @param tag tag to associate with this event
     * @param msg message to be logged
     */
    protected void logDebug(String tag, String msg) {
    }

    /**
     * A subclass may overwrite this in preprocess, which runs at the start of every parse.
     */
    public void setDebugFlag(boolean debugFlag) {
        DEBUG_FLAG = debugFlag;
    }
    
    public void setUnitTestFlag(boolean unitTestFlag) {
    }

    /**
     * Called once per parse, before the token loop and before the stacks are rebuilt.
     */
    public abstract void preprocess();

    public abstract void postprocess();

}
