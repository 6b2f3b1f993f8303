/*
 * Builds one Address from the token stream that AbstractJsonReader's loop feeds through these
 * handlers. preprocess makes a fresh Address and clears the data and coordinates. The field
 * callbacks then write into the Address, its AddressData or the current GasPrice, chosen by the
 * field name and by the innermost open array. A "data" object start creates the AddressData. Each
 * unnamed object inside the gasPrices array creates a GasPrice, which is added to the data when
 * that object ends. postprocess then attaches the buffered lat/lng as a LatLng, plus the data, so
 * getResult is meaningful only after a parse.
 */
package com.solviren.android.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.GasPrice;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.util.AddressUtils;

import java.util.Date;

/**
 * AddressJsonReader reads Addresses (com.solviren.android.common.model.Address) from input json
 * strings.
 */
public class AddressJsonReader extends AbstractJsonReader
{
	// Constants / Objects
	protected static final String LOG_TAG = "mq.android.address";
	
	/**
	 * The Address being built; it is created in preprocess, so it is null until the first parse
	 * and replaced on each later one.
	 */
	private Address addr = null;
	/**
	 * Created only when a "data" object starts; while it is null, data fields such as id or phone
	 * throw inside handleFieldParsing, and its catch drops them.
	 */
	private AddressData data = null;
	/**
	 * The gas price currently being filled; it is replaced at each unnamed object start inside
	 * gasPrices and handed to data when that object ends.
	 */
	private GasPrice gasPrice = null;

	/**
	 * Coordinates are buffered here because only postprocess builds the LatLng from them; any
	 * value never read stays 0.
	 */
	private float latitude = 0F;
	private float longitude = 0F;

	/**
	 * Get the Address from the input json.
	 * @return the parsed Address instance
	 */
	public Address getResult() {
		return addr; 
	}

	/**
	 * Process / do any preprocessing before the json token are pulled and handled by the
	 * handle* methods.
	 */
	public void preprocess()
	{
		// Overrides any earlier setDebugFlag(true), because preprocess runs at the start of every
		// parse.
		DEBUG_FLAG = false;
		addr = new Address();
		// Clearing data and the coordinates keeps a reused reader from carrying the previous
		// parse's values into this one.
		data = null;
		latitude = 0F;
		longitude = 0F;
	}

	/**
	 * Post process / do any post processing once the json tokens have been parsed in the
	 * handle* methods.
	 */
	public void postprocess()
	{
		addr.geoPoint = new LatLng(latitude, longitude);
		addr.data = data;
	}

	@Override
	protected boolean handleEndArray(String _name, JsonParser _parser) {
		// Pops the name pushed by handleStartArray so that peek keeps returning the innermost open
		// array, which the gasPrices checks rely on.
		String arrayName = arrayStack.pop();
		if (DEBUG_FLAG) logDebug(LOG_TAG, "Ending array: " + arrayName);

		return true;
	}

	@Override
	protected boolean handleEndObject(String _name, JsonParser _parser) {
		if (DEBUG_FLAG) logDebug(LOG_TAG, "End Object: " + _name);
		objectStack.pop();
		
		// A null name with gasPrices on top of arrayStack marks the end of one gas price element:
		// array elements carry no field name, and objects are never pushed onto arrayStack.
		if ((_name == null) && !arrayStack.isEmpty() && "gasPrices".equals(arrayStack.peek())) {
			
			data.addGasPrice(gasPrice);
		}
		
		return true;
	}

	@Override
	protected void handleFieldParsing(String _name, JsonParser _parser) {
		try
		{
			if ("street".equals(_name)) {
				addr.street = _parser.getValueAsString();
			}
			else if ("userInput".equals(_name)) {
				addr.userInput = _parser.getValueAsString();
			}
			else if ("sideOfStreet".equals(_name)) {
				addr.sideOfStreet = _parser.getValueAsString();
			}
			else if ("locality".equals(_name)) {
				addr.locality = _parser.getValueAsString();
			}
			else if ("region".equals(_name)) {
				addr.region = _parser.getValueAsString();
			}
			else if ("county".equals(_name)) {
				addr.county = _parser.getValueAsString();
			}
			else if ("postalCode".equals(_name)) {				
				addr.postalCode = _parser.getValueAsString();
			}
			else if ("adminArea3".equals(_name)) {
				// The adminArea keys fill the same fields as the plain keys, so when both appear
				// the one read last wins; for example, region followed by adminArea3 keeps the
				// adminArea3 value.
				addr.region = _parser.getValueAsString();
			}
			else if ("adminArea4".equals(_name)) {
				addr.county = _parser.getValueAsString();
			}
			else if ("adminArea5".equals(_name)) {
				addr.locality = _parser.getValueAsString();
			}
			else if ("adminArea1".equals(_name)) {
				addr.country = _parser.getValueAsString();
			}
			else if ("geoQuality".equals(_name)) {
				String qualStr = _parser.getValueAsString();
				addr.geoQuality = Address.translateGeoQuality(qualStr);
			}
			else if ("type".equals(_name)) {
				// type is used at two levels: while the innermost open array is gasPrices it names
				// the current gas price's product, otherwise it is the address type.
				if (!arrayStack.isEmpty() && "gasPrices".equals(arrayStack.peek())) {
					gasPrice.product = _parser.getValueAsString();
				} else {	
					addr.type = _parser.getValueAsString();
				}
			}
			else if ("mapUrl".equals(_name)) {
				addr.mapUrl = _parser.getValueAsString();
			}
			else if ("id".equals(_name)) {
				data.setId(_parser.getValueAsString()); 
			}
			else if ("name".equals(_name)) {
				data.name = _parser.getValueAsString(); 
			}
			else if ("overview".equals(_name)) {
				data.setDescriptionHtml(_parser.getValueAsString()); 
			}
			else if ("averageRating".equals(_name)) {
				data.setAverageRating(_parser.getDoubleValue());
			}
			else if ("numberOfRatings".equals(_name)) {
				data.setNumberOfRatings(_parser.getIntValue());
			}
			else if ("phone".equals(_name)) {
				data.setPhone(_parser.getValueAsString()); 
			}
			else if ("website".equals(_name)) {
				data.setWebsite(_parser.getValueAsString()); 
			}
			else if ("lat".equals(_name)) {
				// lat and lng are matched by name wherever they appear, not only inside latLng, so
				// a later field with the same name overwrites the value.
				latitude = _parser.getFloatValue();
			}
			else if ("lng".equals(_name)) {
				longitude = _parser.getFloatValue();
			}
			else if ("favType".equals(_name)) {
				String favStr = _parser.getValueAsString();
				addr.favType = AddressUtils.translateFavoriteType(favStr);
			}
			else if ("distance".equals(_name)) {				
				data.setDistance(_parser.getDoubleValue());				
			}
			else if ("amount".equals(_name)) {
				gasPrice.price = _parser.getDoubleValue();				
			}
			else if ("timestamp".equals(_name)) {
				gasPrice.timestamp = _parser.getLongValue();
				// java.util.Date takes milliseconds since the epoch, so the value is treated as
				// milliseconds; 0 gives the epoch itself.
				gasPrice.updatedDate = new Date(gasPrice.timestamp);
			}			
		}
		catch (Exception _error)
		{
			// Any failure, such as a null data or gasPrice or a value that will not convert, skips
			// just this field and parsing continues.
			logError(LOG_TAG, "Parser error in handleFieldParsing for field " + _name + ": " + _error.getMessage());
			_error.printStackTrace();
		}	
	}

	@Override
	protected boolean handleStartArray(String _name, JsonParser _parser)
	{
		if (DEBUG_FLAG) logDebug(LOG_TAG, "Start array: " + _name);
		try
		{
			// The field name is pushed even when null, so an unnamed nested array still takes a
			// slot and later pops stay paired.
			arrayStack.push(_name);
		}
		catch (Exception _error)
		{
			logError(LOG_TAG, "Parser error in handleStartArray: " + _error.getMessage());
		}
		
		return true;
	}

	@Override
	protected boolean handleStartObject(String _name, JsonParser _parser)
	{
		if (DEBUG_FLAG) logDebug(LOG_TAG, "Start object: " + _name);
		try
		{
			objectStack.push(_name);			
		}
		catch (Exception _error)
		{
			logError(LOG_TAG, "Parser error in handleStartObject: " + _error.getMessage());
		}
		
		// A new AddressData is created at each data object, so a second data object in the input
		// replaces the first and its values.
		if ("data".equals(_name)) {
			if (DEBUG_FLAG) logDebug(LOG_TAG, "Creating AddressData");
			data = new AddressData();			
		}
				
		else if ("latLng".equals(_name)) {
			if (DEBUG_FLAG) logDebug(LOG_TAG, "Start latLng in address. **** ");		
		}
		
		// Not sure how to get a nested field inside the gasPrices array ?
		// No way we can get a subarray name from JsonParser, it only returns null in that case 
		// And start object for this nested field is null as well.
		else if ((_name == null) && !arrayStack.isEmpty() && "gasPrices".equals(arrayStack.peek())) {
			// Only unnamed objects whose innermost open array is gasPrices become gas prices; an
			// unnamed object elsewhere, such as the top-level one, creates nothing here.
			gasPrice = new GasPrice();
		}
		
		return true;
	}
}
