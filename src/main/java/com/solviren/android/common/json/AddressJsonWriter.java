/*
 * Turns an Address into JSON text in two shapes. toFullJson streams with a Jackson JsonGenerator
 * and writes only the fields that are set, with latLng and data as nested objects and gas prices
 * as an array of objects; keys such as street, locality, lat, lng and gasPrices match those
 * AddressJsonReader handles. toLightJson builds an org.json object with fewer fields and
 * city/state keys, or a lone quoted string when the address holds only user input. Both methods
 * catch their exceptions: the full form then returns null, the light form returns whatever fields
 * were put.
 */
package com.solviren.android.common.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.GasPrice;

import java.io.StringWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AddressJsonWriter is a utility class that transforms an Address
 * (com.solviren.android.common.model.Address) into an JSON string.
 */
public class AddressJsonWriter
{
	// Logging
	protected static final String LOG_TAG = "mq.android.address";

	/**
	 * Transform the input Address into a string of json.
	 * @param _address The Address that should be transformed into json.
	 * @return a JSON string
	 */
	public String toFullJson(Address _address)
	{
		// Stays null if anything in the try throws, including a null _address, so callers get null
		// rather than an exception.
		String jsonStr = null;
		JsonFactory factory = new JsonFactory();
		StringWriter writer = new StringWriter();

		try
		{
			JsonGenerator generator = factory.createGenerator(writer);
			generator.writeStartObject();

			if (_address.street != null) {
				generator.writeStringField("street", _address.street);
			}
			if (_address.locality != null) {
				generator.writeStringField("locality", _address.locality);
			}
			if (_address.region != null) {
				generator.writeStringField("region", _address.region);
			}
			if (_address.county != null) {
				generator.writeStringField("county", _address.county);
			}
			if (_address.postalCode != null) {
				generator.writeStringField("postalCode", _address.postalCode);
			}
			if (_address.country != null) {
				generator.writeStringField("country", _address.country);
			}
			if (_address.userInput != null) {
				generator.writeStringField("userInput", _address.userInput);
			}
			if (_address.sideOfStreet != null) {
				generator.writeStringField("sideOfStreet", _address.sideOfStreet);
			}
			// A favorite type of NONE is left out; any other value is written as its enum constant
			// name.
			if (_address.favType != Address.FavoriteType.NONE) {
				generator.writeStringField("favType", _address.favType.name());
			}
			if (_address.geoQuality != null) {
				generator.writeStringField("geoQuality", _address.geoQuality.name());
			}
			// Coordinates go into a nested latLng object, the shape from which AddressJsonReader
			// buffers lat and lng.
			if (_address.geoPoint != null) {
				generator.writeObjectFieldStart("latLng");
				generator.writeNumberField("lat", _address.geoPoint.lat);
				generator.writeNumberField("lng", _address.geoPoint.lng);
				generator.writeEndObject();
			}
			if (_address.data != null) {
				generator.writeObjectFieldStart("data");
				
				// name is written for any data instance; the remaining fields require the
				// AddressData subtype.
				if (_address.data.name != null) {
					generator.writeStringField("name", _address.data.name);
				}
				
				if (_address.data instanceof AddressData) {
					AddressData addrData = (AddressData) _address.data;
									
					if (addrData.getId() != null) {
						generator.writeStringField("id", addrData.getId());
					}
					if (addrData.getDescriptionHtml() != null) {
						generator.writeStringField("overview", addrData.getDescriptionHtml());
					}		
					// Zero counts as not set: a rating of 0.0 or a count of 0 is omitted, while
					// 4.5 or 12 is written.
					if (addrData.getAverageRating() != 0) {
						generator.writeNumberField("averageRating", addrData.getAverageRating());
					}		
					if (addrData.getNumberOfRatings() != 0) {
						generator.writeNumberField("numberOfRatings", addrData.getNumberOfRatings());
					}		
					if (addrData.getPhone() != null) {
						generator.writeStringField("phone", addrData.getPhone());
					}		
					if (addrData.getWebsite() != null) {
						generator.writeStringField("website", addrData.getWebsite());
					}		
					// Only a positive distance is written, so 0 and negative values are dropped,
					// unlike the != 0 checks above.
					if (addrData.getDistance() > 0) {
						generator.writeNumberField("distance", addrData.getDistance());
					}						
					if (addrData.getGasPrices().size() > 0) {
						// Each element is an unnamed object with type, amount and timestamp, which
						// is how the readers detect a gas price: a null name inside gasPrices.
						generator.writeArrayFieldStart("gasPrices");
				    	Iterator gpIter = addrData.getGasPrices().iterator();
				    	
				    	while (gpIter.hasNext()) {
				    		GasPrice gasPrice = (GasPrice) gpIter.next();
				    		generator.writeStartObject();
				    		generator.writeStringField("type", gasPrice.product);
							generator.writeNumberField("amount", gasPrice.price);
							// The timestamp is written as the stored number, which the readers
							// turn back into a Date as milliseconds.
							generator.writeNumberField("timestamp", gasPrice.timestamp);
							
				    		// Close the start object for each Gas Price 
				    		generator.writeEndObject();
				    	}
						// Close the start array at the end of gas price loop
			    		generator.writeEndArray();
					}		
					
				}				
			}

			// Closing the generator also closes the still open "data" and top level objects
			generator.close();
			
			// Read after close, because close flushes the generator's buffered output into the
			// writer; reading earlier could return a partial string.
			jsonStr = writer.toString();			
		}
		catch (Exception _error)
		{
			_error.printStackTrace();
		}

		return jsonStr;
	}
	
	/**
	 * Builds the smaller form with org.json. When hasOnlyUserInput reports true, the result is a
	 * bare JSON string literal: user input Main St becomes "Main St", quotes included. Otherwise
	 * it is an object holding only the set fields.
	 */
	public String toLightJson(Address _address) {

        String jsonString;
        if (_address.hasOnlyUserInput()) {
            jsonString = JSONObject.quote(_address.userInput);
        }
        else {
            JSONObject json = new JSONObject();
            try {

                if ( _address.geoPoint != null )
                {
                    JSONObject latlng = new JSONObject();
                    // org.json rejects NaN or infinite numbers with JSONException; because latLng
                    // is put first, such a coordinate leaves the object empty and the result is
                    // {}.
                    latlng.put("lat", _address.geoPoint.lat );
                    latlng.put("lng", _address.geoPoint.lng );
                    json.put("latLng", latlng );
                }
                if ( _address.street != null ) {
                    json.put("street", _address.street);
                }
                if ( _address.locality != null ) {
                    // locality is written under city and region under state, unlike the locality
                    // and region keys of toFullJson.
                    json.put("city", _address.locality);
                }
                if ( _address.region != null ) {
                    json.put("state", _address.region);
                }
                if ( _address.county != null ) {
                    json.put("county", _address.county);
                }
                if ( _address.postalCode != null ) {
                    json.put("postalCode", _address.postalCode );
                }
                if ( _address.country != null ) {
                    json.put("country", _address.country );
                }
                // type appears only in this form; toFullJson never writes it.
                if ( _address.type != null ) {
                    json.put("type", _address.type );
                }
            }
            catch (JSONException e ) {
                // keep whatever was written before the failure
            }
            // After a caught exception this still returns the fields put so far, so the object may
            // be partial but is never null.
            jsonString = json.toString();
        }
        
        
        return jsonString;
    }
}
