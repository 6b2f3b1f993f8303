package com.solviren.android.guidance;

import com.solviren.android.common.guidance.RoadInfo;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.Maneuver;
import com.solviren.android.common.model.ManeuverType;
import com.solviren.android.common.model.RoadShield;
import com.solviren.android.common.model.RouteResult;
import com.solviren.android.common.model.RouteType;
import com.solviren.android.common.model.ShapeTransform;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains the contents of a guidance route
 * response.
 *
 */
public class GuidanceResult extends RouteResult {
    /**
     * Valid only when the error flag is clear, every list that createManeuvers reads is present,
     * and routeLinkCount is between 1 and the number of links, because the maneuver and speed
     * loops index up to routeLinkCount - 1.
     */
    public boolean isValid() {
        return !error &&
                guidanceNodes != null &&
                guidanceLinks != null &&
                roadInfoList != null &&
                locations != null &&
                maneuvers != null &&
                routeData != null &&
                routeLinkCount != 0 && routeLinkCount <= guidanceLinks.size();
    }

    public RouteType routeType = RouteType.FASTEST;

    /*
     * The guidance route response is split into nodes and links. Nodes are the junction points between links and
     * carry a maneuver type where appropriate. Each link indexes into the shape point array and references its road
     * infos (street names and shields) and its exits.
     */
    public List guidanceNodes;
    public List guidanceLinks;
    public List guidanceExits;
    public List roadInfoList;
    public List linkInfoList;
    public List speedInfoList;
    public ConditionsAhead conditionsAhead;
    public GuidanceInfo guidanceInfo;
    public RouteSelection routeSelection;
    public int startShapeIndex;
    public int endShapeIndex;
    public int routeLinkCount;

    public boolean rerouteFlag;
    public boolean reroute = false;

    // Here we process the guidance specific data to insert exit info and
    // other data used in guidance mode
    public void createManeuvers() {
        // Forcing "cmp6" here makes processCompressedData always decode with precision 6, whatever
        // format the response declared.
        shapeFormat = "cmp6";
        // Nothing to do without guidance nodes
        if (guidanceNodes == null || guidanceNodes.size() == 0)
            return;


        // Order matters: shape indices are shifted for culled points first, the speed and link
        // info lists are then built per original link, and only after that does collapse merge the
        // links.
        processCompressedData();
        compressedRouteData = null;
        createSpeedList();
        createLinkInfoList();

        // After collapse, routeLinkCount equals the collapsed link count, so the loop below walks
        // collapsed nodes only.
        collapse();

        if (maneuvers == null) {
            maneuvers = new ArrayList<Maneuver>();
        }

        boolean isInitial = true;
        double routeTime = 0;
        double routeDistance = 0;
        double maneuverDistance = 0;
        double maneuverTime = 0;
        int roadAttributes = 0;

        int legIndex = 0;
        int guidanceNodeIndex = 0;
        for (int i = 0; i < routeLinkCount; ++i) {
            GuidanceNode guidanceNode = (GuidanceNode) guidanceNodes.get(i);
            // Nodes without links add no distance and do not advance guidanceNodeIndex, so
            // nodeIndex counts only nodes that have links.
            if (guidanceNode.linkIds.size() == 0) {
                continue;
            }

            int idx = (Integer) guidanceNode.linkIds.get(0);
            GuidanceLink guidanceLink = (GuidanceLink) guidanceLinks.get(idx);

            maneuverDistance += guidanceLink.getLength();
            maneuverTime += guidanceLink.getTravelTime();
            routeDistance += guidanceLink.getLength();
            routeTime += guidanceLink.getTravelTime();
            // Accumulate the attributes until the next maneuver node
            roadAttributes |= guidanceLink.getAttributes();


            if (guidanceNode.maneuverType != null) {
                Maneuver maneuver = new Maneuver();
                maneuver.isInitialManeuver = isInitial;
                maneuver.nodeIndex = guidanceNodeIndex;

                // A maneuver node needs at least one info string: entry 0 is the narrative, entry
                // 1 the list text (falling back to entry 0), and entries from 2 on are extras.
                maneuver.narrative = (String) guidanceNode.infoStrings.get(0);

                if (guidanceNode.infoStrings.size() > 1) {
                    maneuver.narrativeListText = (String) guidanceNode.infoStrings.get(1);
                } else {
                    maneuver.narrativeListText = (String) guidanceNode.infoStrings.get(0);
                }

                if (guidanceNode.infoStrings.size() > 2) {
                    maneuver.infoStrings = guidanceNode.infoStrings.subList(2, guidanceNode.infoStrings.size());
                }
                // If this link includes an exit then add it to the maneuver
                if(guidanceLink.getExitCount() > 0) {
                    guidanceNode.maneuverType.isExit();
                    // The exits form a contiguous slice of guidanceExits, e.g. exitIndex 3 and
                    // exitCount 2 give entries 3 and 4.
                    maneuver.guidanceExits = guidanceExits.subList(guidanceLink.getExitIndex(),
                            guidanceLink.getExitIndex() + guidanceLink.getExitCount());
                }

                maneuver.distance = maneuverDistance;

                maneuver.maneuverType = guidanceNode.maneuverType;

                //translate the driving guidance maneuver to a turn type
                maneuver.turnType = ManeuverType.transformToTurnType(guidanceNode.maneuverType);

                // The maneuver after a destination starts a new leg
                isInitial = maneuver.isDestinationManeuver();

                maneuver.time = maneuverTime;
                maneuver.totalTurnCost = guidanceLink.getTotalTurnCost();
                maneuver.shapeIndex = guidanceLink.getShapeIndex();
                maneuver.startPoint = (LatLng) routeData.get(guidanceLink.getShapeIndex());

                maneuver.roadAttributes = roadAttributes;


                // The first maneuver sets startShapeIndex and each later one moves endShapeIndex,
                // so with a single maneuver endShapeIndex keeps its earlier value.
                if (maneuvers.size() == 0) {
                    startShapeIndex = guidanceLink.getShapeIndex();
                } else {
                    endShapeIndex = guidanceLink.getShapeIndex();
                }

                maneuver.roadInfos = new ArrayList<RoadInfo>();
                maneuver.roadShields = new ArrayList<RoadShield>();

                maneuver.legIndex = legIndex;

                // The arrival maneuver keeps the current leg, and the maneuver after it gets the
                // next leg index.
                if (isArrival(maneuver.maneuverType)) {
                    legIndex++;
                }


                // Add the road info and shield data to the maneuver
                if (guidanceLink.getRoadInfoIndices() != null && guidanceLink.getRoadInfoIndices().size() > 0) {
                    for (Integer roadIndex : (List<Integer>) guidanceLink.getRoadInfoIndices()) {
                        RoadInfo roadInfo = (RoadInfo) roadInfoList.get((int) roadIndex);

                        maneuver.roadInfos.add(roadInfo);

                        for (RoadShield roadShield : (List<RoadShield>) roadInfo.roadShields) {
                            maneuver.roadShields.add(roadShield);
                        }

                    }
                }

                maneuvers.add(maneuver);

                // Each maneuver carries the distance, time and attributes gathered since the
                // previous maneuver, including its own link.
                roadAttributes = 0;
                maneuverDistance = 0.0;
                maneuverTime = 0.0;
            }
            guidanceNodeIndex++;

        }

        // The last maneuver has no time and distance
        if (maneuvers != null && maneuvers.size() > 0) {
            // The totals below still include the last maneuver's link even though the maneuver
            // itself reports zero.
            Maneuver lastManeuver = (Maneuver) maneuvers.get(maneuvers.size() - 1);
            lastManeuver.time = 0.0;
            lastManeuver.distance = 0.0;
        }
        time = routeTime;
        distance = routeDistance;
    }

    /**
     * Folds every node without a kept maneuver into the previous kept link and renumbers, so that
     * each kept node's link id is its position in collapsedLinks. Node i pairs with link i, and
     * the first node and link are kept unchanged. If any exception occurs, the original lists and
     * routeLinkCount stay, although link fields changed before the failure stay changed.
     */
    private void collapse()
    {
        try {
            GuidanceNode lastNode = (GuidanceNode) guidanceNodes.get(0);
            GuidanceLink lastLink = (GuidanceLink) guidanceLinks.get(0);

            List collapsedNodes = new ArrayList();
            List collapsedLinks = new ArrayList();

            collapsedNodes.add(lastNode);
            collapsedLinks.add(lastLink);

            // Merge maneuvers are folded like plain nodes but are still recorded here, so the next
            // kept link does not mark the previous one as an off ramp.
            ManeuverType lastManeuver = ManeuverType.None;

            int stop = guidanceNodes.size() - 1;
            int lastLinkId = 0;
            int linkIdx = 0;
            // we want to always keep the first and the last node/link
            for(linkIdx = 1; linkIdx < stop; ++linkIdx) {
                GuidanceNode node = (GuidanceNode) guidanceNodes.get(linkIdx);
                GuidanceLink link = (GuidanceLink) guidanceLinks.get(linkIdx);

                // An internal link followed by a ramp takes its road info from the next named link
                GuidanceLink rampAhead = null;
                if(linkIdx < guidanceLinks.size() - 1) {
                    rampAhead = (GuidanceLink)guidanceLinks.get(linkIdx + 1);
                }

                // Is this a node we want to keep?
                if ((node.maneuverType != null) && !node.maneuverType.isMerge()) {
                    boolean internalToRampAhead =  ((link.getLinkType() == GuidanceLink.LinkType.INTERNAL.value()) && (rampAhead != null) && (rampAhead.getLinkType() == GuidanceLink.LinkType.RAMP.value()));

                    if(link.getRoadInfoIndices() == null || internalToRampAhead) {
                        // If we dont have RoadInfo on this link we need to get it from the next NAMED road after
                        for (int nextLink = (linkIdx + 1); nextLink < guidanceNodes.size() - 1; nextLink ++)
                        {
                            GuidanceLink nextNamedLink = (GuidanceLink)guidanceLinks.get(nextLink);
                            if(nextNamedLink.getRoadInfoIndices() != null)
                            {
                                // If no later link has road info, the indices stay null.
                                link.mRoadInfoIndices = nextNamedLink.getRoadInfoIndices();

                                link.mSpeed = nextNamedLink.getSpeed();

                                // Mark that this link at least leads to the next named road
                                link.mLeadsToNamedRoad = true;

                                break;
                            }
                        }
                    }

                    // If the previous kept link leads to a named road it is treated as an off ramp
                    if(!lastManeuver.isMerge() && !(collapsedLinks.size() <= 0)) {

                        GuidanceLink lastManLink = (GuidanceLink)collapsedLinks.get(collapsedLinks.size() - 1);

                        if(lastManLink.isLeadsToNamedRoad()) {
                            lastManLink.mIsOffRamp = true;
                        }
                    }

                    collapsedNodes.add(node);
                    collapsedLinks.add(link);

                    ++lastLinkId;
                    // the speed may have come from the named link above
                    renumberKeptLink(node, link, lastLinkId);
                } else {

                    // Diff between end of last link to start point of this link
                    // Combine it with the previous links shape count
                    // and with our attribute data
                    int shapeDiff = link.getShapeIndex() - (lastLink.getShapeIndex() + lastLink.getShapeCount());
                    // Example: the previous link covers 10..14 (index 10, count 5) and this link
                    // starts at 16 with count 4, so shapeDiff is 1 and the count becomes 10,
                    // covering 10..19.
                    lastLink.mShapeCount += shapeDiff + link.getShapeCount();

                    // Add the distance
                    lastLink.mLength += link.getLength();
                    lastLink.mTravelTime += (link.getLength() / link.getSpeed()) * 3600 + node.turnCost;
                    lastLink.mTotalTurnCost += node.turnCost;

                    // Add the new attributes to the expanded set of the combined link
                    lastLink.mAttributes = link.getAttributes() | lastLink.getAttributes();

                    // Keeping lastLink as the merged link lets consecutive dropped links all
                    // accumulate into one kept link.
                    link = lastLink;

                }

                if (node.maneuverType != null) {
                    lastManeuver = node.maneuverType;
                }

                lastLink = link;
            }

            // We want to keep the final node which is past our loop so
            // push that on to the list
            GuidanceNode finalNode = (GuidanceNode) guidanceNodes.get(linkIdx);
            collapsedNodes.add(finalNode);
            // Keep the final node's own link too, renumbered like the other kept links
            if (linkIdx < guidanceLinks.size() && finalNode.linkIds.size() > 0) {
                GuidanceLink finalLink = (GuidanceLink) guidanceLinks.get(linkIdx);
                collapsedLinks.add(finalLink);
                ++lastLinkId;
                renumberKeptLink(finalNode, finalLink, lastLinkId);
            }
            // now swap lists with originals

            guidanceNodes = collapsedNodes;
            guidanceLinks = collapsedLinks;

            routeLinkCount = guidanceLinks.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renumbers a kept link and its node as id, then recomputes the link's travel time from length
     * over hourly speed plus the node's turn cost, e.g. 0.5 / 30 * 3600 = 60 plus the turn cost. The
     * turn cost is also kept separately.
     */
    private static void renumberKeptLink(GuidanceNode node, GuidanceLink link, int id) {
        link.mRefNode = id;
        link.mEndNode = id + 1;
        node.linkIds.set(0, id);
        link.mTravelTime = (link.getLength() / link.getSpeed()) * 3600 + node.turnCost;
        link.mTotalTurnCost = node.turnCost;
    }

    private void createLinkInfoList() {
        // Built before collapse, so there is one entry per original link.
        linkInfoList = new ArrayList();


        for (GuidanceLink link : (List<GuidanceLink>) guidanceLinks) {
            LinkInfo linkInfo = new LinkInfo(link.getShapeIndex(), link.getGefId(), link.getLength(), link.getSpeed());
            linkInfoList.add(linkInfo);
        }
    }

    private void createSpeedList() {
        speedInfoList = new ArrayList();
        // The sentinel makes the first link always produce an entry; for example, speeds 50, 50,
        // 30 give two entries.
        float lastSpeed = -999.0f;
        // Add an entry at every link where the speed changes
        for (int i = 0; i < routeLinkCount; ++i) {
            GuidanceLink link = (GuidanceLink) guidanceLinks.get(i);
            if (link.getSpeed() != lastSpeed) {
                SpeedInfo info = new SpeedInfo(link.getShapeIndex(), link.getSpeed());
                speedInfoList.add(info);
                lastSpeed = link.getSpeed();
            }
        }
    }

    /**
     * Indicates if a maneuver type occurs in the arrive class of maneuver types
     *
     * @param maneuverType The current maneuver type
     * @return true if this maneuver occurs when the driver is approaching the destination
     */
    private boolean isArrival(ManeuverType maneuverType) {
        return (maneuverType == ManeuverType.Arrive ||
                maneuverType == ManeuverType.Arrive_On_Left ||
                maneuverType == ManeuverType.Arrive_On_Right);
    }

    /**
     * Decompresses the compressed shape (cmp or cmp6) using the ShapeTransform class.
     * Checks if the shape points have been culled.  If shape points are culled the indexs for the shape offsets are updated accordingly.
     */
    @Override
    public void processCompressedData()
    {
        ShapeTransform shapeQuality = null;
        List<Integer> culledShapeOffsets;

        if("cmp".equalsIgnoreCase(shapeFormat))
        {
            shapeQuality = new ShapeTransform();
        }
        else if("cmp6".equalsIgnoreCase(shapeFormat))
        {
            shapeQuality = new ShapeTransform(6);
        }

        if(shapeQuality != null)
        {
            shapeQuality.setOptimizeShape(true);
            routeData = shapeQuality.decodeCompressed(compressedRouteData);

            culledShapeOffsets = shapeQuality.getCulledShapeOffsets();

            int linkEnd;
            int culledIdx=0;
            int culledShapePtsCnt=0;
            int currShapeIdx;

            for (GuidanceLink link : (List<GuidanceLink>) guidanceLinks)
            {
                // find the point past the last shape point for this link
                linkEnd = link.getShapeIndex() + link.getShapeCount();

                // Counts the culled points before the link start (an offset equal to the start
                // counts as before). culledIdx carries over between links, so links must be in
                // ascending shape order.
                while (link.getShapeIndex() >= culledShapeOffsets.get(culledIdx)) {
                    culledIdx++;
                }

                culledShapePtsCnt =0;
                currShapeIdx = culledIdx;
                // Neither scan checks bounds, so culledShapeOffsets must be ascending and reach at
                // least each link's end.
                while (culledShapeOffsets.get(currShapeIdx) < linkEnd) {
                    culledShapePtsCnt++;
                    currShapeIdx++;
                }

                // Example: with offsets 2, 5, 9 and a link at index 4 with count 4, one point lies
                // before and one inside, so the link becomes index 3 with count 3.
                link.mShapeIndex -= culledIdx;
                link.mShapeCount -= culledShapePtsCnt;
            }
        }
    }

    /**
     * Using the startShapeIndex and the endShapeIndex returns the subset of the route data list.
     *
     * @return list  list of shape points
     */
    public List getClippedRouteData(){
        // Both indices are inclusive, and the result is a view over routeData.
        return routeData.subList(startShapeIndex, endShapeIndex+1);
    }

    /**
     * Looks for all link attributes along the route.
     * @return Set of all link attributes
     */
    public Set getLinkAttributes(){
        // A union over all current links, which are the collapsed ones once createManeuvers has
        // run.
        EnumSet<GuidanceLink.LinkAttribute> attributes = EnumSet.noneOf(GuidanceLink.LinkAttribute.class);
        for(GuidanceLink link : (List<GuidanceLink>) guidanceLinks){
            link.collectAttributes(attributes);
        }
        return attributes;
    }
}
