/*
 * Turns a streamed JSON guidance response into a GuidanceResult by reacting to start-object,
 * start-array, field and end-object callbacks. The inherited objectStack and arrayStack hold the
 * names of the enclosing objects and arrays, and each callback uses the innermost names to decide
 * which record a field belongs to. Start callbacks put a fresh record or builder into a shared
 * field, field callbacks fill it, and handleEndObject appends or builds it when its object closes.
 * preprocess must run before any callback, because it creates guidanceResult and routeData.
 * postprocess then copies the bounding box, locations, route data and info into the result.
 */
package com.solviren.android.guidance;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.guidance.GuidanceExit;
import com.solviren.android.common.guidance.RoadInfo;
import com.solviren.android.common.json.AbstractJsonReader;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.BoundingBox;
import com.solviren.android.common.model.CongestionInfo;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.ManeuverType;
import com.solviren.android.common.model.RoadShield;
import com.solviren.android.common.model.RouteType;
import com.solviren.android.common.model.SignDirection;
import com.solviren.android.common.model.SignType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inherits objectStack, arrayStack, the logging helpers and DEBUG_FLAG from AbstractJsonReader,
 * whose callbacks it overrides below.
 */
public class GuidanceParser extends AbstractJsonReader {

    /**
     * Created when an info object starts and filled with its status code and messages; postprocess
     * builds it into guidanceResult.guidanceInfo only when it is non-null.
     */
    public GuidanceInfo.Builder mGuidanceInfoBuilder;
    /**
     * Builder for the link being read now; it is replaced at each unnamed object inside
     * GuidanceLinkCollection and built into guidanceLinks when that object closes.
     */
    private GuidanceLink.Builder mGuidanceLinkBuilder;
    /**
     * Created when a ConditionsAhead object starts and built into the result when it closes;
     * CongestionInfo entries read in between are added to it.
     */
    private ConditionsAhead.Builder mConditionsAheadBuilder;
    /**
     * Created when a RouteSelection object starts and built into the result when that object
     * closes.
     */
    private RouteSelection.Builder mRouteSelectionBuilder;
    private GuidanceResult guidanceResult;
    /**
     * Collects LatLng pairs from the shapePoints array; preprocess makes it non-null for the whole
     * parse.
     */
    private List routeData;
    /**
     * addr, guidanceNode, guidanceExit, roadShield, roadInfo and congestionInfo each hold the
     * record currently being read. Each is replaced when the next element of its array starts and
     * appended to its list when that element closes.
     */
    private Address addr = null;
    private GuidanceNode guidanceNode;
    private GuidanceExit guidanceExit;
    private RoadShield roadShield = null;
    private RoadInfo roadInfo;
    private CongestionInfo congestionInfo;
    /**
     * Stays null until the first location closes, so a response with no locations leaves the
     * result's locations null.
     */
    private List locations = null;
    /**
     * Raw text of a scalar shapePoints field; postprocess copies it to the result only when one
     * was seen.
     */
    private String compressedRouteData = null;
    /**
     * Coordinates from the current location's latLng object. They are not reset between locations,
     * so a location lacking lat or lng keeps the previous location's value.
     */
    private float latitudeE6 = 0f;
    private float longitudeE6 = 0f;
    /**
     * Corners of the route bounding box, read from the ul and lr objects; each stays 0 if its
     * field never appears.
     */
    private float ulLatitudeE6 = 0f;
    private float ulLongitudeE6 = 0f;
    private float lrLatitudeE6 = 0f;
    private float lrLongitudeE6 = 0f;
    /**
     * Arrays whose names are in this list are skipped whole with skipChildren and are never pushed
     * onto arrayStack.
     */
    private static final List SKIP_ARRAYS = Arrays.asList(new String[]{""});
    /**
     * Objects with these names are consumed whole by skipChildren and not pushed onto objectStack,
     * so their inner fields are never dispatched.
     */
    private static final List SKIP_OBJECTS = Arrays.asList(new String[]{"driveability", "networkDirection", "beginTurnDir", "endTurnDir", "speedType","copyright"});
    protected static final String LOG_TAG = "mq.common.guidance";

    public GuidanceParser() { }

    /**
     * Null until preprocess runs; the callbacks and postprocess fill this same object in place.
     */
    public GuidanceResult getResult() {
        return guidanceResult;
    }

    /**
     * Pops objectStack, then chooses by the closed object's name and the innermost array. An
     * unnamed object inside a known collection marks the end of one element, so the current record
     * is appended to its list, which is created on first use. Returns false only when the info
     * object closes and true in every other case.
     */
    protected boolean handleEndObject(String fieldName, JsonParser jp) {
        logDebug(LOG_TAG, "End Object: " + fieldName);
        objectStack.pop();
        // Each location gets its coordinates here, when its object closes, from the lat and lng
        // read earlier inside its latLng object.
        if(fieldName == null && "locations".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding address to list");
            if(locations == null) {
                locations = new ArrayList();
            }

            addr.geoPoint = new LatLng(this.latitudeE6, this.longitudeE6);
            locations.add(addr);
        } else if(fieldName == null && "GuidanceNodeCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding guidance node to list");
            if(this.guidanceResult.guidanceNodes == null) {
                this.guidanceResult.guidanceNodes = new ArrayList();
            }
            this.guidanceResult.guidanceNodes.add(guidanceNode);
        } else if(fieldName == null && "GuidanceLinkCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding guidance link to list");
            if(this.guidanceResult.guidanceLinks == null) {
                this.guidanceResult.guidanceLinks = new ArrayList();
            }
            // Unlike the other collections, a link is stored as the product of its builder at this
            // point rather than as the record itself.
            guidanceResult.guidanceLinks.add(mGuidanceLinkBuilder.build());
        } else if(fieldName == null && "GuidanceExitCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding guidance exit to list");
            if(this.guidanceResult.guidanceExits == null) {
                this.guidanceResult.guidanceExits = new ArrayList();
            }
            this.guidanceResult.guidanceExits.add(guidanceExit);
        } else if(fieldName == null && "GuidanceRoadInfoCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding road info to list");
            if(this.guidanceResult.roadInfoList == null) {
                this.guidanceResult.roadInfoList = new ArrayList();
            }
            this.guidanceResult.roadInfoList.add(roadInfo);
        } else if( fieldName == null && "CongestionInfo".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Adding congestionInfo to ConditionsAhead");
            if(mConditionsAheadBuilder.getCongestionInfo() == null) {
                mConditionsAheadBuilder.congestionInfo(new ArrayList<CongestionInfo>());
            }
            mConditionsAheadBuilder.addCongestionInfo(congestionInfo);
        } else if("sign".equals(fieldName)) {
            logDebug(LOG_TAG, "Adding road shield to list");
            if(roadInfo.roadShields == null) {
                roadInfo.roadShields = new ArrayList();
            }
            roadInfo.roadShields.add(roadShield);
        } else {
            // Closing info returns before the RouteSelection and ConditionsAhead checks; the log
            // line marks this as the point where the parse stops.
            if("info".equals(fieldName)) {
                logDebug(LOG_TAG, "Finished permutation, stopping parse...");
                return false;
            }
            // RouteSelection and ConditionsAhead are each built when their own named object
            // closes, replacing any earlier value on the result.
            if("RouteSelection".equals(fieldName)){
                logDebug(LOG_TAG, "Finished with RouteSelection");
                guidanceResult.routeSelection = mRouteSelectionBuilder.build();
            } else if("ConditionsAhead".equals(fieldName)) {
                logDebug(LOG_TAG, "Finished with ConditionsAhead");
                guidanceResult.conditionsAhead = mConditionsAheadBuilder.build();
            }
        }
        return true;
    }

    /**
     * Dispatches on the field name, often narrowed by the innermost object or array, and writes
     * the current value into the record or builder that context owns. Branches are tried in order,
     * so for a name used twice, such as type, the sign branch is checked before the RouteSelection
     * branch. Any exception is logged, sets guidanceResult.error and is swallowed, so parsing
     * continues.
     */
    protected void handleFieldParsing(String fieldName, JsonParser jp) {
        try {
            if("RouteLinkCount".equals(fieldName)) {
                guidanceResult.routeLinkCount = jp.getIntValue();
            } else if("reroute".equals(fieldName)) {
                // Only the value 1 sets reroute; 0 or any other number leaves the flag unchanged.
                int rerouteValue = jp.getIntValue();
                logDebug(LOG_TAG, "Guidance Reroute: " + rerouteValue);
                if(rerouteValue == 1) {
                    this.guidanceResult.reroute = true;
                }
            } else if("lat".equals(fieldName)) {
                // The same lat name feeds three places. Inside the locations array with latLng as
                // the innermost object it is the location's latitude; inside ul or lr it is a
                // bounding-box corner; anywhere else it is ignored.
                if(!arrayStack.isEmpty() && "locations".equals(arrayStack.peek()) && !objectStack.isEmpty() && "latLng".equals(objectStack.peek())) {
                    this.latitudeE6 = jp.getFloatValue();
                    logDebug(LOG_TAG, "Found lat: " + jp.getDoubleValue());
                } else if("ul".equals(objectStack.peek())) {
                    this.ulLatitudeE6 = jp.getFloatValue();
                    logDebug(LOG_TAG, "Found lat for bbox: " + jp.getDoubleValue());
                } else if("lr".equals(objectStack.peek())) {
                    this.lrLatitudeE6 = jp.getFloatValue();
                    logDebug(LOG_TAG, "Found lat for bbox: " + jp.getFloatValue());
                }
            } else if("lng".equals(fieldName)) {
                if(!arrayStack.isEmpty() && "locations".equals(arrayStack.peek()) && !objectStack.isEmpty() && "latLng".equals(objectStack.peek())) {
                    this.longitudeE6 = jp.getFloatValue();
                    logDebug(LOG_TAG, "Found lng: " + jp.getFloatValue());
                } else if("ul".equals(objectStack.peek())) {
                    this.ulLongitudeE6 = jp.getFloatValue();
                } else if("lr".equals(objectStack.peek())) {
                    this.lrLongitudeE6 = jp.getFloatValue();
                }
            } else if("street".equals(fieldName)) {
                // Address fields go to addr, the location whose object started most recently, with
                // no context check.
                addr.street = jp.getText();
            } else if("adminArea3".equals(fieldName)) {
                addr.region = jp.getText();
            } else if("adminArea4".equals(fieldName)) {
                addr.county = jp.getText();
            } else if("adminArea5".equals(fieldName)) {
                addr.locality = jp.getText();
            } else if("adminArea1".equals(fieldName)) {
                addr.country = jp.getText();
            } else if("postalCode".equals(fieldName)) {
                addr.postalCode = jp.getText();
            } else if("time".equals(fieldName) && !objectStack.isEmpty() && "route".equals(objectStack.peek())) {
                guidanceResult.time = jp.getDoubleValue();
                logDebug(LOG_TAG, "Found route time: " + guidanceResult.time);
            } else if("distance".equals(fieldName) && !objectStack.isEmpty() && "route".equals(objectStack.peek())) {
                guidanceResult.distance = jp.getDoubleValue();
                logDebug(LOG_TAG, "Found route distance: " + this.guidanceResult.distance);
            } else if("speed".equals(fieldName)) {
                // Link fields go to the current link builder whatever the context, so they only
                // make sense inside a GuidanceLinkCollection element.
                mGuidanceLinkBuilder.speed(jp.getFloatValue());
            } else if("name".equals(fieldName)) {
                // Road names go to the road info started by the latest GuidanceRoadInfoCollection
                // element.
                roadInfo.name = jp.getText();
            } else if("stdName".equals(fieldName)) {
                roadInfo.standardName = jp.getText();
            } else if("maneuverType".equals(fieldName)) {
                guidanceNode.maneuverType = ManeuverType.transformToManeuverType(jp.getIntValue());
            } else if("shapeIndex".equals(fieldName)) {
                mGuidanceLinkBuilder.shapeIndex(jp.getIntValue());
            } else if("refNode".equals(fieldName)) {
                mGuidanceLinkBuilder.refNode(jp.getIntValue());
            } else if("endNode".equals(fieldName)) {
                mGuidanceLinkBuilder.endNode(jp.getIntValue());
            } else if("shapeCount".equals(fieldName)) {
                mGuidanceLinkBuilder.shapeCount(jp.getIntValue());
            } else if("gefID".equals(fieldName)) {
                mGuidanceLinkBuilder.gefId(jp.getLongValue());
            } else if("length".equals(fieldName)) {
                // length has three owners. Inside a CongestionInfo array it belongs to that entry;
                // directly inside ConditionsAhead it is the conditions length; otherwise it is the
                // current link's length.
                if(!arrayStack.isEmpty() && "CongestionInfo".equals(arrayStack.peek())) {
                    congestionInfo.length = jp.getFloatValue();
                } else if("ConditionsAhead".equals(objectStack.peek())){
                    mConditionsAheadBuilder.length(jp.getFloatValue());
                } else {
                    mGuidanceLinkBuilder.length(jp.getFloatValue());
                }
            } else if("exitIndex".equals(fieldName)) {
                mGuidanceLinkBuilder.exitIndex(jp.getIntValue());
            } else if("attributes".equals(fieldName)) {
                mGuidanceLinkBuilder.attributes(jp.getIntValue());
            } else if("linkType".equals(fieldName)) {
                mGuidanceLinkBuilder.linkType(jp.getIntValue());
            } else if("exitCount".equals(fieldName)) {
                mGuidanceLinkBuilder.exitCount(jp.getIntValue());
            } else if("turnCost".equals(fieldName)) {
                guidanceNode.turnCost = jp.getIntValue();
            } else if("nodeType".equals(fieldName)) {
                guidanceNode.nodeType = jp.getIntValue();
            } else if("text".equals(fieldName) && !objectStack.isEmpty() && "sign".equals(objectStack.peek())) {
                roadShield.text = jp.getText();
            } else if("direction".equals(fieldName) && !objectStack.isEmpty() && "sign".equals(objectStack.peek())) {
                roadShield.direction = SignDirection.transformToSignDirection(jp.getIntValue());
            } else if("type".equals(fieldName) && !objectStack.isEmpty() && "sign".equals(objectStack.peek())) {
                roadShield.signType = SignType.transformToSignType(jp.getIntValue());
            } else if("extraText".equals(fieldName) && !objectStack.isEmpty() && "sign".equals(objectStack.peek())) {
                roadShield.extraText = jp.getText();
            } else if("shapeFormat".equals(fieldName) && !objectStack.isEmpty() && "options".equals(objectStack.peek())) {
                guidanceResult.shapeFormat = jp.getText();
                logDebug(LOG_TAG, "Found shapeFormat: " + guidanceResult.shapeFormat);
            } else if("signText".equals(fieldName)) {
                guidanceExit.signText = jp.getText();
            } else if("stdSignText".equals(fieldName)) {
                guidanceExit.stdSignText = jp.getText();
            } else if("exitNumber".equals(fieldName)) {
                guidanceExit.exitNumber = jp.getText();
            } else if("exitDirection".equals(fieldName)) {
                // The integer is treated as a character code and stored as a one-character string;
                // for example, 65 becomes "A".
                int directionCode = jp.getIntValue();
                guidanceExit.exitDirection = Character.toString((char)directionCode);
                logDebug(LOG_TAG, "Exit direction: " + guidanceExit.exitDirection);
            } else if("signValue".equals(fieldName)) {
                // Same conversion as exitDirection: the code is cast to a char and kept as a
                // one-character string.
                int signCode = jp.getIntValue();
                guidanceExit.signValue = Character.toString((char)signCode);
            } else if("shapePoints".equals(fieldName)) {
                // A shapePoints field with a scalar value is kept as compressed text. An array of
                // the same name instead reaches the unnamed-element branch further down.
                this.compressedRouteData = jp.getText();
            } else if( "timeSavings".equals(fieldName)) {
                mRouteSelectionBuilder.timeSavings(jp.getIntValue());
            } else if( "currentRouteTime".equals(fieldName)){
                mRouteSelectionBuilder.currentRouteTime(jp.getIntValue());
            } else if( "percentSavings".equals(fieldName)){
                mRouteSelectionBuilder.percentSavings(jp.getIntValue());
            } else if( "type".equals(fieldName) && !objectStack.isEmpty() && "RouteSelection".equals(objectStack.peek())){
                mRouteSelectionBuilder.type(jp.getText());
            } else if( "rerouteFrom".equals(fieldName)){
                mRouteSelectionBuilder.rerouteFrom(jp.getText());
            } else if( "rerouteTo".equals(fieldName)){
                mRouteSelectionBuilder.rerouteTo(jp.getText());
            } else if( "reason".equals(fieldName)){
                mRouteSelectionBuilder.reason(jp.getText());
            } else if( "delayFromFreeFlow".equals(fieldName)){
                mConditionsAheadBuilder.delayFromFreeFlow(jp.getIntValue());
            } else if( "delayFromExpected".equals(fieldName)){
                mConditionsAheadBuilder.delayFromExpected(jp.getIntValue());
            } else if( "timeWithCurrentConditions".equals(fieldName)){
                mConditionsAheadBuilder.timeWithCurrentConditions(jp.getIntValue());
            } else if( "seconds".equals(fieldName)){
                // seconds has no context check, so it always goes to the congestion entry being
                // read. severity below is taken only inside a CongestionInfo array.
                congestionInfo.seconds = jp.getIntValue();
            } else if( "severity".equals(fieldName)){
                if(!arrayStack.isEmpty() && "CongestionInfo".equals(arrayStack.peek())) {
                    congestionInfo.severity = jp.getIntValue();
                }
            } else if(fieldName == null && !arrayStack.isEmpty() && "shapePoints".equals(arrayStack.peek())) {
                // shape points come as consecutive lat, lng values
                float lat = jp.getFloatValue();
                // Advancing here consumes the longitude token within this callback, so it is not
                // handled as a separate element; for example, [40.5, -75.1, 40.6, -75.2] yields
                // two points.
                jp.nextToken();
                float lng = jp.getFloatValue();
                LatLng latLng = new LatLng(lat, lng);
                routeData.add(latLng);
            } else if(fieldName==null && !arrayStack.isEmpty() && "roadInfoIndices".equals(arrayStack.peek())) {
                // Unnamed values are routed by the innermost array: road info indices to the
                // current link, link ids and info strings to the current node, and messages to the
                // info builder. handleStartArray creates each of these lists fresh.
                mGuidanceLinkBuilder.addRoadInfoIndex(jp.getIntValue());
            } else if(fieldName==null && !arrayStack.isEmpty() && "linkIds".equals(arrayStack.peek())) {
                guidanceNode.linkIds.add(jp.getIntValue());
            } else if(fieldName==null && !arrayStack.isEmpty() && "infoCollection".equals(arrayStack.peek())) {
                guidanceNode.infoStrings.add(jp.getText());
            } else if(fieldName==null && !arrayStack.isEmpty() && "messages".equals(arrayStack.peek())) {
                mGuidanceInfoBuilder.addMessage(jp.getText());
            } else if("statuscode".equals(fieldName) && !objectStack.isEmpty() && "info".equals(objectStack.peek())) {
                mGuidanceInfoBuilder.statusCode(jp.getIntValue());
            } else if("routeType".equals(fieldName)) {
                guidanceResult.routeType = RouteType.create(jp.getText());
            }
        } catch(Exception e) {
            // The error is logged and its stack trace printed, then error is set instead of
            // rethrowing, so one bad field does not end the parse.
            this.logError(LOG_TAG, "Parser error in handleFieldParsing for field " + fieldName + ": " + e.getMessage());
            e.printStackTrace();
            this.guidanceResult.error = true;
        }

    }

    /**
     * Pushes the array's name so that field and object callbacks can tell which collection they
     * are in. It also gives the owning record an empty list for arrays whose elements are appended
     * one by one. Always returns true; an exception only sets the error flag.
     */
    protected boolean handleStartArray(String fieldName, JsonParser jp) {
        logDebug(LOG_TAG, "Start array: " + fieldName);

        try {
            if(SKIP_ARRAYS.contains(fieldName)) {
                logDebug(LOG_TAG, "Skipping array: " + fieldName);
                jp.skipChildren();
            } else {

                arrayStack.push(fieldName);

                if("roadInfoIndices".equals(fieldName)) {
                    logDebug(LOG_TAG, "Creating road info list array");
                    // Starts an empty index list on the current link builder; addRoadInfoIndex
                    // then appends each element.
                    mGuidanceLinkBuilder.roadInfoIndices(new ArrayList<Integer>());
                } else if("linkIds".equals(fieldName)) {
                    // These lists are placed on the current node, so a GuidanceNodeCollection
                    // element must already have created it.
                    guidanceNode.linkIds = new ArrayList<Integer>();
                } else if("infoCollection".equals(fieldName)) {
                    logDebug(LOG_TAG, "Starting infoCollection");
                    guidanceNode.infoStrings = new ArrayList<String>();
                } else if("CongestionInfo".equals(fieldName)) {
                    // Nothing is created here; handleEndObject creates the list on the
                    // ConditionsAhead builder when the first entry closes.
                    logDebug(LOG_TAG, "Starting congestionInfo list");
                } else if("messages".equals(fieldName)) {
                    logDebug(LOG_TAG, "Starting messages");
                    // The info builder's message list is started here; each unnamed element is
                    // then added by handleFieldParsing.
                    mGuidanceInfoBuilder.messages(new ArrayList<String>());
                }
            }
        } catch (Exception e) {
            this.logError(LOG_TAG, "Parser error in handleStartArray: " + e.getMessage());
            this.guidanceResult.error = true;
        }

        return true;
    }

    /**
     * Pushes the object's name, which is null for an array element, and then creates the record or
     * builder that later fields fill. The creation checks also run for skipped names, but no name
     * in SKIP_OBJECTS matches any creation branch. Always returns true.
     */
    protected boolean handleStartObject(String fieldName, JsonParser jp) {
        try {
            if(SKIP_OBJECTS.contains(fieldName)) {
                logDebug(LOG_TAG, "Skipping object: " + fieldName);
                jp.skipChildren();
            } else {
                objectStack.push(fieldName);
            }
        } catch (Exception e) {
            this.logError(LOG_TAG, "Parser error in handleStartObject: " + e.getMessage());
            this.guidanceResult.error = true;
        }

        // An unnamed object is an element of the innermost array, so the array's name decides
        // which record to start.
        if(fieldName == null && !arrayStack.isEmpty() && "locations".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Starting location parsing");
            this.addr = new Address();
        } else if(fieldName == null && !arrayStack.isEmpty() && "GuidanceNodeCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Start guidance node processing");
            this.guidanceNode = new GuidanceNode();
        } else if(fieldName == null && !arrayStack.isEmpty() && "GuidanceLinkCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Start guidance link processing");
            mGuidanceLinkBuilder = new GuidanceLink.Builder();
        } else if(fieldName == null && !arrayStack.isEmpty() && "GuidanceExitCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Start exit processing");
            this.guidanceExit = new GuidanceExit();
        } else if(fieldName == null && !arrayStack.isEmpty() && "GuidanceRoadInfoCollection".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Start road info processing");
            this.roadInfo = new RoadInfo();

        } else if(fieldName == null && !arrayStack.isEmpty() && "CongestionInfo".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Start CongestionInfo processing");
            congestionInfo = new CongestionInfo();
        } else if("sign" == fieldName) {
            logDebug(LOG_TAG, "Start road shield parsing");
            roadShield = new RoadShield();
        } else if("ConditionsAhead" == fieldName) {
            logDebug(LOG_TAG, "Start ConditionsAhead parsing");
            mConditionsAheadBuilder = new ConditionsAhead.Builder();
        } else if("RouteSelection".equals(fieldName)) {
            logDebug(LOG_TAG, "Start RouteSelection parsing");
            mRouteSelectionBuilder = new RouteSelection.Builder();
        } else if("info".equals(fieldName)) {
            logDebug(LOG_TAG, "Start info parsing");
            mGuidanceInfoBuilder = new GuidanceInfo.Builder();
        }

        return true;
    }

    /**
     * Moves state gathered by the callbacks into guidanceResult; it must run after preprocess,
     * because it dereferences guidanceResult.
     */
    public void postprocess() {
        logDebug(LOG_TAG, "GuidanceParser.postprocess().");
        // The bounding box is always set, with 0 for any corner value that never appeared.
        this.guidanceResult.boundingBox = new BoundingBox();
        this.guidanceResult.boundingBox.ul = new LatLng(this.ulLatitudeE6, this.ulLongitudeE6);
        this.guidanceResult.boundingBox.lr = new LatLng(this.lrLatitudeE6, this.lrLongitudeE6);
        // locations is assigned even when it is null, so a response without locations leaves the
        // result's list null.
        this.guidanceResult.locations = this.locations;
        // preprocess creates routeData, so after it this branch normally runs, possibly with an
        // empty list.
        if(routeData!=null){
            logDebug(LOG_TAG,"Adding routeData: " + routeData.size());
            guidanceResult.routeData = routeData;
        }
        else{
           logDebug(LOG_TAG,"Route data is null. :(");
        }

        // Only an info object creates the builder, so a response without one leaves guidanceInfo
        // unset.
        if(this.mGuidanceInfoBuilder!=null){
            this.guidanceResult.guidanceInfo = mGuidanceInfoBuilder.build();
        }

        if(this.compressedRouteData != null) {
            this.guidanceResult.compressedRouteData = this.compressedRouteData;
        }
    }

    /**
     * Prepares a parse: clears the inherited DEBUG_FLAG and creates a new result and an empty
     * shape point list. Only these are replaced; locations, the coordinates and
     * compressedRouteData keep whatever an earlier parse left.
     */
    public void preprocess() {
        this.DEBUG_FLAG = false;
        this.guidanceResult = new GuidanceResult();
        routeData = new ArrayList();
    }
}
