package com.solviren.android.common.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.solviren.android.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * AbstractJsonReader is an abstract class that parses JSON input one token at a time. The
 * parseJSON methods (one for InputStream, one for string) handle the parsing logic, while the
 * handle* methods are modified based on what is being parsed.
 * <p>
 * The methods executed in this class are, in order:
 * <ol>
 * <li>preprocess()</li>
 * <li>handleStartArray() / handleStartObject() / handle field parsing</li>
 * <li>handleEndArray() / handleEndObject() / handle field parsing</li>
 * <li>postprocess()</li>
 * </ol>
 * <p>
 * <i>NOTE: This class should never be called directly.</i>
 */
public abstract class AbstractJsonReader
{
	// Logging
	protected static final String LOG_TAG = "mq.android.json";

	/**
	 * Only subclasses check this flag before logging. The base handlers call logDebug whatever its
	 * value.
	 */
	protected boolean DEBUG_FLAG = false;

	// Used when parsing. These represent the objects and arrays that the code is currently
	// "in" when calling, say, handleFieldParsing().
	protected Stack<String> objectStack;
	/**
	 * Both stacks hold the field names of the containers that are open. An unnamed container (an
	 * array element or the root) pushes null. They are recreated in executeParseLogic, so they are
	 * null before the first parse.
	 */
	protected Stack<String> arrayStack;

	// Used as a loop check when parsing - if this count is reached, the loop is broken out
	// of and the parsing is stopped.
	protected static int MAX_LOOP_CHECK = 2000000;

	/**
	 * Parse a string of json into model objects.
	 *
	 * @param jsonInput a string of JSON
	 * @throws IOException if the parser encounters an exception while parsing the JSON input.
	 */
	public void parseJSON(String jsonInput) throws IOException
	{
		JsonFactory factory = new JsonFactory();
		factory.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		factory.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

		JsonParser parser = factory.createParser(jsonInput);
		executeParseLogic(parser);
	}

	/**
	 * Parse input json stream to model objects.
	 *
	 * @param jsonInputStream an InputStream to read json from.
	 * @throws IOException if the parser encounters an exception while parsing the JSON input.
	 */
	public void parseJSON(InputStream jsonInputStream) throws IOException
	{
		JsonFactory factory = new JsonFactory();
		factory.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		factory.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

		// With Jackson's default AUTO_CLOSE_SOURCE, closing the parser at the end of the parse
		// also closes this stream.
		JsonParser parser = factory.createParser(jsonInputStream);
		executeParseLogic(parser);
	}

	/* JSON parsing methods */

	/**
	 * Preprocessing logic for the parser. Any operations that need to be done before the parsing
	 * should be here. This method is called before the first json token is read.
	 */
	public abstract void preprocess();

	/**
	 * Postprocessing logic for the parser. Any operations that need to be done after the
	 * parsing should be here. This method is called after the last json token is read.
	 */
	public abstract void postprocess();

	/**
	 * Method to handle an end object. This generally represents the end of processing for a
	 * particular object.
	 * @param _name the end object name
	 * @param _parser the JsonParser to read the end object
	 * @return true if handled correctly (can parse more tokens), false otherwise
	 */
	protected boolean handleEndObject(String _name, JsonParser _parser) {
		logDebug(LOG_TAG, "End Object: " + _name);
		// Pops the entry that handleStartObject pushed. Overrides must keep pushes and pops
		// paired, or the stacks drift and a later pop on an empty stack throws
		// EmptyStackException.
		objectStack.pop();

		return true;
	}

	/**
	 * Method to handle a start object. This generally represents the beginning of processing
	 * for a particular object.
	 * @param _name the start object name
	 * @param _parser the JsonParser to read the start object
	 * @return true if handled correctly (can parse more tokens), false otherwise
	 */
	protected boolean handleStartObject(String _name, JsonParser _parser)
	{
		try
		{
			// Pushes even a null name, because the end handlers pop unconditionally.
			objectStack.push(_name);
		}
		catch (Exception _error)
		{
			logError(LOG_TAG, "Parser error in handleStartObject: " + _error.getMessage());
		}

		return true;
	}

	/**
	 * Method to handle a start array. This generally represents the beginning of processing
	 * for a particular array.
	 * @param _name the array name
	 * @param _parser the JsonParser to read from
	 * @return true if handled correctly (can parse more tokens), false otherwise
	 */
	protected boolean handleStartArray(String _name, JsonParser _parser)
	{
		logDebug(LOG_TAG, "Start array");

		try
		{
			arrayStack.push(_name);
		}
		catch (Exception _error)
		{
			logError(LOG_TAG, "Parser error in handleStartArray: " + _error.getMessage());
		}
		
		return true;
	}

	/**
	 * Method to handle an end array. This generally represents the end of processing for a
	 * particular array.
	 * @param _name the array name
	 * @param _parser the JsonParser to read from
	 * @return true if handled correctly (can parse more tokens), false otherwise
	 */
	protected boolean handleEndArray(String _name, JsonParser _parser) {
		// Logs the name that was pushed at array start, not _name.
		logDebug(LOG_TAG, "Ending array: " + arrayStack.pop());

		return true;
	}

	/**
	 * Method for parsing the value of a field.
	 * @param _name the field name
	 * @param _parser the JsonParser to read from
	 */
	protected abstract void handleFieldParsing(String _name, JsonParser _parser);

	/**
	 * Debug logging hook; does nothing in this class.
	 * @param tag the tag for the log message
	 * @param msg the log message
	 */
	protected void logDebug(String tag, String msg) {
	}

	/**
	 * Error logging hook; does nothing in this class.
	 * @param tag the tag for the error message
	 * @param msg the error message
	 */
	protected void logError(String tag, String msg) {
	}

	/**
	 * A setter that enables debug logging in this class.
	 * @param debug whether or not to enable debug logging.
	 */
	public void setDebugFlag(boolean debug) {
		DEBUG_FLAG = debug;
	}

	/**
	 * Passes the unit test flag on to the Logger.
	 */
	public void setUnitTestFlag(boolean unitTestFlag) {
		Logger.setUnitTestFlag(unitTestFlag);
	}

	/**
	 * This method defines the general logic that all parsers follow - pull a token, determine
	 * if it's a field name, call the appropriate method (one of the handle* methods). The
	 * individual parsers that call this method only implement the handle* methods - this is
	 * done to make coding shorter (can override only the parsing logic and not the other steps
	 * in the process), easier to read (the individual steps of parsing taken above are not hard
	 * coded), and less cluttered (only what's needed has to be implemented to get a parser
	 * working).
	 * @param parser the JsonParser to pull tokens from and pass to the appropriate handle*
	 * methods
	 * @throws IOException if reading from the parser fails
	 */
	private final void executeParseLogic(JsonParser parser) throws IOException {
		// Runs before the stacks are created, so preprocess must not use objectStack or
		// arrayStack.
		preprocess();

		// Each pass reads one token, or two for a field name followed by its value. Input that
		// needs more than MAX_LOOP_CHECK passes is cut off without an error, and postprocess still
		// runs on the partial result.
		int count = 0;
		// Parse state lives in instance fields, so one reader instance handles only one parse at a
		// time.
		arrayStack = new Stack<String>();
		objectStack = new Stack<String>();

		// Remember, safety first - to prevent infinite looping, break out after a maximum loop
		// count has been reached.
		for (; count < MAX_LOOP_CHECK; count++) {
			// The return value is ignored; the token is read back through getCurrentToken.
			parser.nextToken();
			// Only field names and tokens are parsed below - this is because we only care about
			// something that's attached to a name (field names are followed immediately by the
			// value of the field), and a token (which can either be an object start/end, an
			// array start/end, or just a primitive value). Since this is the case, field names
			// in the JSON are followed immediately by a token (either a primitive value, an object
			// name, or array name).
			// Get the current json field
			String fieldName = parser.getCurrentName();
			logDebug(LOG_TAG, "FieldName: " + fieldName + ", " + parser.getCurrentToken());

			// If the field is null and the current token is null, the end of the json has been
			// reached - the loop then breaks.
			if (fieldName == null && parser.getCurrentToken() == null) {
				// At end of input there is no current token and no current name.
				break;
			}
			// fieldName was captured before advancing. That way the object, array or value that
			// follows a name is handed to its handler together with that name. Tokens without a
			// name (array elements, the root) get null.
			if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
				// moves the parser cursor from the name token to the value token for the field
				parser.nextToken();
			}
			// Call the proper handle* method based on the token that was pulled.
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				if (!handleStartArray(fieldName, parser))
					break;
			} else if (parser.getCurrentToken() == JsonToken.END_OBJECT) {
				if (!handleEndObject(fieldName, parser))
					break;
			} else if (parser.getCurrentToken() == JsonToken.END_ARRAY) {
				if (!handleEndArray(fieldName, parser))
					break;
			} else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				if (!handleStartObject(fieldName, parser))
					break;
			}
			else {
				// If there weren't any objects or arrays being started/closed, the field is a
				// just a field - it isn't a json start token and doesn't need to be added to one
				// of the parser stacks.
				handleFieldParsing(fieldName, parser);
			}
		}

		// If nextToken throws, the IOException propagates before close and postprocess run.
		parser.close();
		postprocess();
	}
}
