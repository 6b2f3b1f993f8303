package com.solviren.android.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.GasPrice;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.util.AddressUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AddressListJsonReader reads a list of addresses (com.solviren.android.common.model.Address)
 * from input json strings.
 */
public class AddressListJsonReader extends AbstractJsonReader
{
	// Constants / Objects
	protected static final String LOG_TAG = "mq.android.address";

	/**
	 * The address currently being filled. A new one is created for each unnamed object outside
	 * gasPrices.
	 */
	private Address addr = null;
	private AddressData data = null;
	private GasPrice gasPrice = null;

	/**
	 * Created in preprocess. getResult returns null before the first parse.
	 */
	private List addressList;

	/**
	 * These hold the float values exactly as read, without scaling. They are reset when an
	 * address closes, so an address without latLng gets (0, 0).
	 */
	private float latitudeE6 = 0F;
	private float longitudeE6 = 0F;

	/**
	 * Get the list of addresses from the input json.
	 * @return the list of addresses.
	 */
	public List getResult()
	{
		return addressList;
	}

	/**
	 * Process / do any pre-processing before the json token are pulled and handled by the
	 * handle* methods.
	 */
	public void preprocess()
	{
		// Runs at the start of every parse, so it overrides any setDebugFlag call made before
		// parseJSON.
		DEBUG_FLAG = false;
		addressList = new ArrayList();
	}

	/**
	 * Post process / do any post processing once the json tokens have been parsed in the
	 * handle* methods.
	 */
	public void postprocess()
	{
	}

	@Override
	protected boolean handleEndObject(String _name, JsonParser _parser) {
		if (DEBUG_FLAG) logDebug(LOG_TAG, "End Object: " + _name);
		objectStack.pop();

		/* Objects nested inside an array have no name in JsonParser, so the end of a top
		level address object is recognized by a null field name together with an empty
		objectStack. Otherwise a null-named object inside gasPrices is a gas price entry.
		 */
		if ( (_name == null) && (objectStack == null || objectStack.isEmpty()) ) {
			// Set the address fields now
			addr.geoPoint = new LatLng(latitudeE6, longitudeE6);
			// data is moved into the address and then cleared, so the next address does not share
			// it.
			addr.data = data;
			data = null;
			latitudeE6 = 0F;
			longitudeE6 = 0F;
			// Addresses are appended in the order their objects close. A single unnamed root
			// object yields a one-element list.
			addressList.add(addr);

			if (DEBUG_FLAG) logDebug(LOG_TAG, "Closing Address.");
		}

		else if ( (_name == null) && !arrayStack.isEmpty() && "gasPrices".equals(arrayStack.peek()) ) {
			// Needs data and its gas price list, both set up before the gasPrices array opened.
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
				// Fields stored on data require the "data" object to have started first. Otherwise
				// the exception is caught below and the value is dropped.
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
				latitudeE6 = _parser.getFloatValue();
			}
			else if ("lng".equals(_name)) {
				longitudeE6 = _parser.getFloatValue();
			}
			else if ("favType".equals(_name)) {
				String favStr = _parser.getValueAsString();
				addr.favType = AddressUtils.translateFavoriteType(favStr);
			}
			else if ("amount".equals(_name)) {
				gasPrice.price = _parser.getDoubleValue();
			}
			else if ("timestamp".equals(_name)) {
				gasPrice.timestamp = _parser.getLongValue();
				// Date(long) reads the timestamp as milliseconds since the epoch.
				gasPrice.updatedDate = new Date(gasPrice.timestamp);
			}
		}
		catch (Exception _error)
		{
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
			arrayStack.push(_name);
		}
		catch (Exception _error)
		{
			logError(LOG_TAG, "Parser error in handleStartArray: " + _error.getMessage());
		}

		if ("gasPrices".equals(_name)) {
			// Each gasPrices array starts a new list, replacing any earlier one on the same data.
			// This needs the "data" object to have started already.
			data.setGasPrices(new ArrayList());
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

		// Identification of object type depends on the order here: named objects first,
		// then unnamed gas price entries, and any other unnamed object starts an address.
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
		else if ( (_name == null) && !arrayStack.isEmpty() && "gasPrices".equals(arrayStack.peek()) ) {
			gasPrice = new GasPrice();
		}

		// very last, if we have a null, then it should be address level object
		else if (_name == null) {
			if (DEBUG_FLAG) logDebug(LOG_TAG, "Creating address");
			// Any other unnamed object starts a new Address, including the root object and unnamed
			// objects inside arrays other than gasPrices.
			addr = new Address();
		}

		return true;
	}
}
