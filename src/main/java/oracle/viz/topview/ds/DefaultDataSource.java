/*
 * Holds an in-memory graph of nodes, node types, links and link types, and turns the part
 * reachable from a chosen root into a NodeContainer of viz nodes and viz links for display. Each
 * Node keeps linksOut and linksIn tables keyed by LinkType, each mapping the other node's data id
 * to the shared Link, so every link is stored on both ends and the create and delete methods keep
 * the two sides in step. When a DataProvider is set, a node's neighbours are fetched from it the
 * first time a traversal or an autoloading lookup reaches that node, and refreshedNodeSet records
 * which ids have been fetched. getNodes picks a builder: a format plugin if one is set, otherwise
 * a breadth-first copy that repeats nodes reached by several paths, or a level-ordered walk over a
 * heap that gives each data node a single viz id. Traversals read the root, the depth limit, each
 * node's showChildren flag and the optional link-type filter, so these should be set before
 * getNodes is called.
 */
package oracle.viz.topview.ds;

import java.awt.Image;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.format.FormatPlugin;
import oracle.viz.topview.ds.provider.DataProvider;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeDesc;

/**
 * Per-instance counters give each auto-created node, node type, link type and viz node a distinct
 * Integer id; the code here only ever advances the viz id counter, so viz ids keep growing across
 * getNodes calls.
 */
public class DefaultDataSource extends TopologyDataSource
{
    private final static boolean debug = false;
    
    /**
     * Writes to standard output with a fixed prefix; in this class only printNodeContainer calls
     * it, and only when its debug argument is true.
     */
    protected void log( String msg )
    {
        System.out.println("defaultDS: " + msg);
    }
    
    
    // Hashtables to contain data model data
    protected Hashtable nodes = null;
    /**
     * nodes maps each data id to its Node, and these two map ids to types; ids are auto-assigned
     * Integers when the caller gives none, and a type created under an id already present replaces
     * the stored one.
     */
    protected Hashtable linkTypes = null;
    protected Hashtable nodeTypes = null;

    /**
     * When null, traversals see only what was built through the create methods; when set,
     * getNodeNeighborInfo receives this data source and a node id, once per id as recorded in
     * refreshedNodeSet.
     */
    protected DataProvider dataProvider = null;
    /**
     * When set, getNodes hands the whole container build to the plugin and duplicateNodes is not
     * consulted.
     */
    protected FormatPlugin formatPlugin = null;
    
    // incrementing internal id
    protected int internalLinkTypeId = 0;
    /**
     * Each kind has its own counter and its own table, so an auto-created node, node type and link
     * type can all hold Integer 0 as id without clashing.
     */
    protected int internalNodeTypeId = 0;
    protected int internalNodeId = 0;
    /**
     * Advanced only when _createNode makes a new node, so the TIMESTAMP_KEY attribute gives
     * creation order: the first new node gets 0, the next 1, and a lookup of an existing id takes
     * no number.
     */
    protected int internalNodeTimeStampId = 0;
    // default show children/descendants value.
    protected boolean defaultExpandNode = false;
    
    // default viz id
    protected int vizId = 0;
    
    // default link type
    protected LinkType defLinkType = null;

    // root and levels
    protected Object rootId = null;
    /**
     * -1 means no limit; otherwise a node is expanded while its level is below this value, and at
     * or past it only if its showChildren flag is set. getDepth and getLevels both read this
     * field.
     */
    protected int levels = 0;
    // The set of nodeIds (Object) that have been refreshed from the external data source (by
    // calling the dataProvider.getNodeNeighborInfo(..) method.
    protected Set refreshedNodeSet = new HashSet();


    // default capacity
    protected int DEFAULT_CAPACITY = 10;


    /**
     * Without a provider the graph holds only what callers build with the create methods.
     */
    public DefaultDataSource()
    {
        super();
        nodes = new Hashtable();
        linkTypes = new Hashtable();
        nodeTypes = new Hashtable();
        // Instance field initializers have already run before this body, so the util is built here
        // for every instance; it is an inner class, so its enumerations and level search read this
        // data source's filters, root and depth.
        if (topologyDataSourceUtil == null)
        {
            topologyDataSourceUtil = new TopologyDataSourceUtil();
        }
    }

    public DefaultDataSource(DataProvider provider)
    {
        super();
        nodes = new Hashtable();
        linkTypes = new Hashtable();
        nodeTypes = new Hashtable();
        // A null provider behaves like the no-argument constructor.
        dataProvider = provider;
        
        if (topologyDataSourceUtil == null)
        {
            topologyDataSourceUtil = new TopologyDataSourceUtil();
        }
    }
    
    /**
     * Returns the live table, not a copy, so entries the caller puts or removes change what every
     * later lookup and traversal sees.
     */
    public Hashtable getNodesHt()
    {
         return nodes;
    }

    public Hashtable getLinkTypesHt()
    {
        return linkTypes;
    }

    public Hashtable getNodeTypesHt()
    {
        return nodeTypes;
    }

    public DataProvider getDataProvider()
    {
        return dataProvider;
    }

    /**
     * Used as the starting heap size for the level-ordered walks; the heap grows as needed, so
     * this only affects how soon it first resizes.
     */
    public int getDefaultCapacity()
    {
        return DEFAULT_CAPACITY;
    }


    /**
     * The next value nextVizId will hand out, not the last one used.
     */
    public int getVizId()
    {
        return vizId;
    }


    /**
     * Returns the live set; removing an id from it makes the next traversal or autoloading lookup
     * call the provider for that node again.
     */
    public Set getRefreshedNodeSet()
    {
        return refreshedNodeSet;
    }


    public int getLevels()
    {
        return levels;
    }

    public void setFormatPlugin( FormatPlugin fmtPlugin )
    {
        formatPlugin = fmtPlugin;
    }

    public FormatPlugin getFormatPlugin()
    {
        return formatPlugin;
    }

    /**
     * Only the id is kept; it need not be registered yet, since getNodes looks it up with
     * autoloading and returns an empty container if the lookup still finds nothing.
     */
    public void setRoot(Object nodeId)
    {
        // TODO: should delete all computed nodes
        rootId = nodeId;
    }

    /**
     * Keeps the node's data id, so getNodes uses whatever Node is registered under that id when it
     * runs, not this object.
     */
    public void setRoot(Node node )
    {
        // TODO: should delete all computed nodes?
        if (node == null)
        {
            rootId = null;
        }
        else
        {
            rootId  = node.getDataId();
        }
    }
    
    public Object getRoot()
    {
        return rootId;
    }
    
    /**
     * For example setDepth(0) shows only the root unless its showChildren is set, while
     * setDepth(2) expands levels 0 and 1, so the root, its children and its grandchildren appear,
     * plus deeper nodes under any node whose showChildren is true.
     */
    public void setDepth(int depth)
    {
        if (depth < 0)
        {
            // any negative number is treated as -1, i.e. infinity.
            levels = -1;
        }
        else
        {
            levels = depth;
        }
    }
    
    /**
     * Same field as getLevels, so a negative setDepth reads back as -1.
     */
    public int getDepth()
    {
        return levels;
    }



    /**
     * Walks the Node values of this data source's nodes table; the util's getNodeEnumeration hands
     * it out.
     */
    protected class NodesEnumeration implements Enumeration
    {
        Enumeration nodesEnum = null;
        NodesEnumeration()
        {
            nodesEnum = nodes.elements();
        }
        
        public boolean hasMoreElements()
        {
            return nodesEnum.hasMoreElements();
        }
        
        public Object  nextElement()
        {
            return nodesEnum.nextElement();
        }
    }

    /**
     * Flattens a node's two-level link table, LinkType to a table of other-node id to Link, into
     * one sequence of Links across every link type, with no filtering.
     */
    protected class NodeLinkEnumeration implements Enumeration
    {
        Hashtable linkHash = null;
        Enumeration linkEnum = null;
        Hashtable idHash = null;
        Enumeration idEnum = null;

        NodeLinkEnumeration( Hashtable linkHash )
        {
            this.linkHash = linkHash;
            linkEnum = this.linkHash.elements();
            // Primes the first inner table; if the outer table is empty idEnum stays null and
            // hasMoreElements reports false at once.
            if ( linkEnum.hasMoreElements() )
            {
                idHash = (Hashtable)linkEnum.nextElement();
                idEnum = idHash.elements();
            }
        }

        public boolean hasMoreElements()
        {
            // idEnum stays null when the link hash is empty
            if ( idEnum != null && idEnum.hasMoreElements() )
            {    
                return true;
            }
            else
            {
                // Skips inner tables with no entries until one has a Link or the outer table runs
                // out. With tables {A: {}, B: {n2: L}} the loop passes A and returns true with
                // idEnum positioned on B.
                do
                {
                    if ( linkEnum.hasMoreElements() )
                    {
                        idHash = (Hashtable)linkEnum.nextElement();
                        idEnum = idHash.elements();
                        if ( idEnum.hasMoreElements())
                        {    
                            return true;
                        }
                    }
                    else
                    {          
                        return false;
                    }
                } while(true);
            }
        }

        /**
         * Relies on hasMoreElements having been called first, since that call is what moves idEnum
         * onto the next non-empty inner table; calling this alone at the end of an inner table
         * does not move on.
         */
        public Object nextElement()
        {
             return idEnum.nextElement();
        }
    }

    /**
     * Like NodeLinkEnumeration but yields only Links whose type, or any ancestor of that type, is
     * in the filter set. It reads one element ahead: nextElement holds the Link to return next,
     * and null means the sequence is done.
     */
    protected class NodeLinkFilterEnumeration implements Enumeration
    {
        Set linkFilters = null;
        Hashtable linkHash = null;
        Enumeration linkTypeEnum = null;
        Hashtable idHash = null;
        Enumeration idEnum = null;
        Object nextElement = null;

        NodeLinkFilterEnumeration( Hashtable linkHash, Set linkFilters)
        {
            this.linkFilters = linkFilters;
            this.linkHash = linkHash;
            linkTypeEnum = this.linkHash.keys();
            nextElement = null;
            LinkType lt = null;
            // Finds the first Link of the first passing type with a non-empty table; if none
            // passes, nextElement stays null and idEnum may stay null, so callers must check
            // hasMoreElements before nextElement.
            while( nextElement == null && linkTypeEnum.hasMoreElements() )
            {
                lt = (LinkType) linkTypeEnum.nextElement();
                if (passFilter(lt) )
                {
                    idHash = (Hashtable)this.linkHash.get(lt);
                    idEnum = idHash.elements();
                    if ( idEnum.hasMoreElements() )
                    {
                        nextElement = idEnum.nextElement();
                    }
                }
            }
        }

        /**
         * Climbs the parent chain until a type in the set is found or the chain ends. With filters
         * {A}, a type C whose parent is B, whose parent is A, passes after two steps, while a type
         * with no ancestor in the set fails. An empty filter set lets nothing through.
         */
        private boolean passFilter( LinkType linkType )
        {
            if (linkFilters.contains( linkType) )
            {
                return true;
            }
            else
            {
                LinkType ltParent = linkType.getParent();
                if (ltParent != null)
                {
                    return passFilter(ltParent);
                }
                else
                {
                    return false;
                }
            }
        }

        public boolean hasMoreElements()
        {
            return (nextElement != null);
        }

        /**
         * Hands back the held element and fetches the following one: first from the current type's
         * table, and once that is exhausted from the next passing type with a non-empty table,
         * leaving nextElement null at the end.
         */
        public Object nextElement()
        {
            Object retElement = nextElement;
            nextElement = null;
            LinkType lt = null;
            if ( idEnum.hasMoreElements() )
            {
                nextElement = idEnum.nextElement();
            }
            else                    
            {
                while( nextElement == null && linkTypeEnum.hasMoreElements() )
                {
                    lt = (LinkType) linkTypeEnum.nextElement();
                    if (passFilter(lt) )
                    {
                        idHash = (Hashtable)linkHash.get(lt);
                        idEnum = idHash.elements();
                        if ( idEnum.hasMoreElements() )
                        {
                            nextElement = idEnum.nextElement();
                        }
                    }
                }
            }            
            return retElement;
        }
    }

    // 
    //  Add Viz link to provided list.
    // 
    public void addVizLink(Hashtable vizLinks, Object fromNodeId, Object toNodeId, Link link)
    {
        // Builds a three-level table: from viz id, then LinkType, then to viz id, ending at the
        // data Link. The builders pass each Link twice, once into the outgoing table and once into
        // the incoming one with the ends swapped.
        LinkType linkType = link.getLinkType();
        Hashtable linksHash = (Hashtable)vizLinks.get( fromNodeId ); 
        if (linksHash == null)
        {
            linksHash = new Hashtable();
            vizLinks.put( fromNodeId, linksHash );
        }
        Hashtable linkTypeHash = (Hashtable)linksHash.get(linkType);
        if (linkTypeHash == null)
        {
             linkTypeHash = new Hashtable();
            linksHash.put(linkType, linkTypeHash);
        }
        // A second Link of the same type between the same two viz ids replaces the first.
        linkTypeHash.put(toNodeId, link );
    }


    
    /**
     * Plain lookup that never calls the data provider, so a node whose neighbours were not fetched
     * yet comes back without them.
     */
    public Node getNodeById( Object nodeId )
    {
        return getNodeById(nodeId, false);
    }

    /**
     * Read by getNodes when no format plugin is set: true picks the builder that gives every path
     * its own viz node, false the one that gives each data node one viz node.
     */
    protected boolean duplicateNodes = false;
    
    // 
    //  Set whether nodes reached by several paths are shown as duplicates.
    // 
    public void setDuplicateNodes(boolean duplicateNodes)
    {
        this.duplicateNodes = duplicateNodes;
    }
    
    public boolean getDuplicateNodes()
    {
        return this.duplicateNodes;
    }

    ////////////////////////////////////////////////////////
    // node methods
    ////////////////////////////////////////////////////////
    
    
    // 
    //  Set all nodes' expanded attribute to expand
    // 
    //      expand - expand?
    // 
    public void setAllExpandNode(boolean expand)
    {
        // Changes only nodes already registered; nodes created later take defaultExpandNode
        // instead. Relies on each node carrying the VizAttributes that _createNode sets for every
        // new node.
        Enumeration nodesEnum = nodes.elements();
        while( nodesEnum.hasMoreElements() )
        {
            Node n = (Node)nodesEnum.nextElement();
            VizAttributes vattr = null;
            vattr = getAttribute( n ); 
            vattr.showChildren = expand;
        }
    }

    /**
     * Post-increments the shared counter, so the first call returns 0, the next 1, and so on for
     * the life of the data source; ids from different getNodes calls do not repeat until the int
     * counter wraps.
     */
    public Object nextVizId()
    {
        return new Integer(vizId++);
    }

    // 
    //  Set default node expansion value.
    //      expand - expand?
    // 

    public void setDefaultExpandNode(boolean expand )
    {
        // Read only when a node is created, so changing it leaves existing nodes as they are;
        // setAllExpandNode covers those.
        defaultExpandNode = expand;
    }

    // 
    //  Get default node expansion value.
    // 
    public boolean getDefaultExpandNode()
    {
        return defaultExpandNode ;
    }


    /**
     * null means no filtering; when non-null, every link enumeration from the util, and so every
     * traversal, keeps only links whose type or an ancestor type is in the set.
     */
    protected Set linkFilterSet = null;

    public Set getLinkFilters()
    {
        return linkFilterSet;
    }

    public void setLinkFilters(Set showLinks)
    {
        // The set is kept by reference, so later changes to it affect the next traversal.
        this.linkFilterSet = showLinks;
    }


    public void deleteLink(Link link)
    {
        if (link == null)
            return;
        // Both ends must be set; the link's own end objects are used only for their data ids.
        Node srcNode = link.getSrcData();
        Node dstNode = link.getDestData();
        if ((srcNode == null) || (dstNode == null))
            return;
        Object srcId = srcNode.getDataId();
        Object dstId = dstNode.getDataId();
        // The ends are looked up again by id so the tables edited belong to the nodes registered
        // here; if either end is not registered, nothing is removed.
        srcNode = (Node) nodes.get(srcId);
        dstNode = (Node) nodes.get(dstId);
        if ((srcNode == null) || (dstNode == null))
            return;
        LinkType linkType = link.getLinkType();
        // Removes the link from both sides, the source's outgoing table by destination id and the
        // destination's incoming table by source id, mirroring how createLink stored it.
        removeLinkEntry(srcNode.getLinksOut(), linkType, dstId);
        removeLinkEntry(dstNode.getLinksIn(), linkType, srcId);
    }

    /**
     * Removes the other node's id from a node's table for the link type, and drops the table once
     * it is empty, so getHasChildren reads only live links.
     */
    private void removeLinkEntry(Hashtable nodeLinks, LinkType linkType, Object otherId)
    {
        // Expects the node to have a table for this link type; removing an id absent from that
        // table leaves it unchanged.
        Hashtable linkTable = (Hashtable)nodeLinks.get(linkType);
        linkTable.remove(otherId);
        if (linkTable.isEmpty())
            nodeLinks.remove(linkType);
    }

    
    public void deleteNode(Node node)
    {
        if ((node == null) || (node.getDataId() == null))
            return;
        // Returns quietly for a null node, a null id, or an id not registered here.
        Object nodeId = node.getDataId();
        Node getNode = (Node) nodes.get(nodeId);
        if (getNode == null)
            return;
        // The node leaves the table first; then each neighbour's table that points back at it is
        // cleaned, so no registered node keeps a Link to the deleted one.
        nodes.remove(nodeId);
        if (getNode.getLinksIn() != null)
        {
            // The unfiltered enumeration is used so links hidden by the link filter are cleaned
            // too. For each incoming Link the source is the neighbour, and its outgoing table
            // loses this node's id under that type, with an emptied type table dropped.
            NodeLinkEnumeration nodeLinkEnum = new NodeLinkEnumeration(getNode.getLinksIn());
            while (nodeLinkEnum.hasMoreElements())
            {
                Link link = (Link)nodeLinkEnum.nextElement();
                Node otherNode = link.getSrcData();
                LinkType linkType = link.getLinkType();
                removeLinkEntry(otherNode.getLinksOut(), linkType, nodeId);
            }
            // After the neighbours are cleaned, the node's own per-type tables and then its outer
            // table are emptied, so the detached Node holds no Links.
            Enumeration e = getNode.getLinksIn().elements();
            Hashtable tempHT;
            while (e.hasMoreElements())
            {
                tempHT = (Hashtable)e.nextElement();
                tempHT.clear();
            }
            getNode.getLinksIn().clear();
        }
        if (getNode.getLinksOut() != null)
        {
            // Same for outgoing Links: each destination's incoming table loses this node's id.
            NodeLinkEnumeration nodeLinkEnum = new NodeLinkEnumeration(getNode.getLinksOut());
            while (nodeLinkEnum.hasMoreElements())
            {
                Link link = (Link)nodeLinkEnum.nextElement();
                Node otherNode = link.getDestData();
                LinkType linkType = link.getLinkType();
                removeLinkEntry(otherNode.getLinksIn(), linkType, nodeId);
            }
            Enumeration e = getNode.getLinksOut().elements();
            Hashtable tempHT;
            while (e.hasMoreElements())
            {
                tempHT = (Hashtable)e.nextElement();
                tempHT.clear();
            }
            getNode.getLinksOut().clear();
        }
    }

    /**
     * Every overload funnels into _createNode; a null id means auto-assign, and a null type or
     * content leaves that part unset.
     */
    public Node createNode()
    {
        return _createNode(null, null , null, null);
    }

    public Node createNode(String label)
    {
        return _createNode(null, null, label, ContentType.LABEL);
    }

    public Node createNode(Image image)
    {
        return _createNode(null, null, image, ContentType.IMAGE);
    }

    public Node createNode(NodeType nodeType)
    {
        return _createNode(null, nodeType, null, null);
    }

    public Node createNode(Object nodeId)
    {
        return _createNode(nodeId, null, null, null);
    }

    public Node createNode(Object nodeId, String label)
    {
        return _createNode(nodeId, null, label, ContentType.LABEL);
    }

    public Node createNode(Object nodeId, Image image)
    {
        return _createNode(nodeId, null, image, ContentType.IMAGE);
    }

    public Node createNode(NodeType nodeType, String label)
    {
        return _createNode(null, nodeType, label, ContentType.LABEL);
    }

    public Node createNode(NodeType nodeType, Image image)
    {
        return _createNode(null, nodeType, image, ContentType.IMAGE);
    }

    public Node createNode(Object nodeId, NodeType nodeType, String label)
    {
        return _createNode(nodeId, nodeType, label , ContentType.LABEL);
    }

    public Node createNode(Object nodeId, NodeType nodeType, Image image)
    {
        return _createNode(nodeId, nodeType, image, ContentType.IMAGE);
    }

    protected Node _createNode(Object nodeId, NodeType nodeType, Object content, ContentType contentType)
    {
        // 
        //  if nodeId is null, an internal id is assigned; returns the node with
        //  that id if it exists, otherwise creates one.
        // 
        if (nodeId == null)
            nodeId = new Integer(internalNodeId++);

        // An existing id returns the stored node unchanged: the type and content arguments are
        // ignored, no timestamp is taken and its viz attributes are kept. For example two calls to
        // createNode() give new nodes with Integer ids 0 and 1.
        Node n = (Node)nodes.get(nodeId);
        if ( n == null )
        {
            // A new node gets its id, type, a creation timestamp and fresh VizAttributes whose
            // showChildren copies defaultExpandNode; the getAttribute methods and the builders
            // read those VizAttributes later.
            n = new Node();
            n.setDataId(nodeId);
            n.setType(nodeType);

                // create viz attributes
            n.setAttribute(TIMESTAMP_KEY, new Integer(internalNodeTimeStampId++));
            VizAttributes vattr = null;
                vattr = new VizAttributes();
                    vattr.showChildren = defaultExpandNode;
                n.setAttribute(VIZATTRIBUTE_KEY, vattr);

            // Content is set only when both its kind and value are given, through the node's
            // NodeDesc obtained from Topology with the default node description.
            if ((contentType != null) && (content != null))
            {
                NodeDesc nodeD = Topology.getNodeDesc(this, defaultNodeDesc, n);
                nodeD.setNodeContent(contentType, content);
            }
            // The node is put in the table last, after its attributes and content are set.
            nodes.put(nodeId, n);
            return n;
        }
        else
            return n;
    }


    public NodeType createNodeType()
    {
        return createNodeType(null, null);
    }

    public NodeType createNodeType(NodeType parentNodeType)
    {
        return createNodeType(null, parentNodeType);
    }

    public NodeType createNodeType(Object nodeTypeId)
    {
        return createNodeType(nodeTypeId, null);
    }

    public NodeType createNodeType(Object nodeTypeId, NodeType parentNodeType)
    {
        // A null id takes the next node-type counter value; a given id is used as it is.
        if (nodeTypeId == null)
            nodeTypeId = new Integer(internalNodeTypeId++);
        NodeType nodeType = new NodeType(nodeTypeId, parentNodeType);
        // Unlike nodes, an existing type with the same id is replaced by the new object, so
        // earlier holders keep a type no longer in the table.
        nodeTypes.put(nodeTypeId, nodeType);
            // create viz attributes
            VizAttributes vattr = null;
                vattr = new VizAttributes();
            nodeType.setAttribute(VIZATTRIBUTE_KEY, vattr);
        return nodeType;
    }

    public Link createLink(Node fromNode, Node toNode)
    {
        return createLink(fromNode, toNode, null, null);
    }

    public Link createLink(Node fromNode, Node toNode, String label)
    {
       return createLink(fromNode, toNode, null, label);
    }

    public Link createLink(Node fromNode, Node toNode, LinkType linkType)
    {
       return createLink(fromNode, toNode, linkType, null);
    }

    public Link createLink(Node fromNode, Node toNode, LinkType linkType, String label)
    {
        // A null end gives null and stores nothing.
        if ((fromNode == null) || (toNode == null))
        {
            return null;
        }
        
        // Links without a type share one default LinkType, made on first need with the next
        // internal link-type id and registered in linkTypes like any other.
        if (linkType == null)
        {
            if (defLinkType == null)
                defLinkType = createLinkType();
            linkType = defLinkType;
        }   
        
        Link newLink = new Link();
        newLink.setDestData(toNode);
        newLink.setSrcData(fromNode);
        newLink.setLinkType(linkType);
        // Both ends' outer and per-type tables are created lazily, so a node with no links may
        // have null link tables; getHasChildren and the traversals check for that.
        Hashtable linksOut = fromNode.getLinksOut();
        if (linksOut == null)
        {
            linksOut = new Hashtable();
            fromNode.setLinksOut(linksOut);
        }
        Hashtable linkHash = (Hashtable)linksOut.get(linkType);
        if (linkHash == null)
        {
            linkHash = new Hashtable();
            linksOut.put(linkType, linkHash);
        }
        // Keyed by the other end's data id within the type, so creating a second link of the same
        // type between the same two nodes replaces the first on both sides.
        linkHash.put(toNode.getDataId(), newLink);
        Hashtable linksIn = toNode.getLinksIn();
        if (linksIn == null)
        {
            linksIn = new Hashtable();
            toNode.setLinksIn(linksIn);
        }
        linkHash = (Hashtable)linksIn.get(linkType);
        if (linkHash == null)
        {
            linkHash = new Hashtable();
            linksIn.put(linkType, linkHash);
        }
        linkHash.put(fromNode.getDataId(), newLink);
            // create viz attributes
            VizAttributes vattr = null;
                vattr = new VizAttributes();
            newLink.setAttribute(VIZATTRIBUTE_KEY, vattr);
        // The label goes into the link's own LinkDesc, obtained from Topology with the default
        // link description.
        if (label != null)
            Topology.getLinkDesc(this, defaultLinkDesc, newLink).setLinkAttribute(LinkAttribute.LABEL, label);
        return newLink;
    }

    public LinkType createLinkType()
    {
        return createLinkType(null, null, null);
    }

    public LinkType createLinkType(String linkLabel)
    {
        return createLinkType(null, null, linkLabel);
    }

    public LinkType createLinkType(Object linkTypeId)
    {
        return createLinkType(linkTypeId, null, null);
    }

    public LinkType createLinkType(LinkType linkType)
    {
        return createLinkType(null, linkType, null);
    }


    public LinkType createLinkType(Object linkTypeId, String linkLabel)
    {
        return createLinkType(linkTypeId, null, linkLabel);
    }

    public LinkType createLinkType(LinkType linkType, String linkLabel)
    {
        return createLinkType(null, linkType, linkLabel);
    }

    public LinkType createLinkType(Object linkTypeId, LinkType parLinkType, String linkLabel)
    {
        if (linkTypeId == null)
        {
            // A null id takes the next link-type counter value.
            linkTypeId = new Integer(internalLinkTypeId++);
        }
        LinkDesc parLinkDesc = null;
        if (parLinkType != null)
            parLinkDesc = getAttribute(parLinkType).linkD;
        else
            parLinkDesc = defaultLinkDesc;
        // The parent is stored on the new type, which is what lets NodeLinkFilterEnumeration admit
        // this type when only the parent is in the filter set.
        LinkType lt = new LinkType(linkTypeId, parLinkType);
            // create viz attributes
            VizAttributes vattr = null;
                vattr = new VizAttributes();
            lt.setAttribute(VIZATTRIBUTE_KEY, vattr);
        // A label goes into the type's LinkDesc, obtained through Topology with the default link
        // description.
        if (linkLabel != null)
            Topology.getLinkDesc(this, defaultLinkDesc, lt).setLinkAttribute(LinkAttribute.LABEL, linkLabel );
        // Replaces any type already registered under the same id.
        linkTypes.put(linkTypeId, lt);
        return lt;
    }

    ////////////////////////////////////////////////////////
    // search methods
    ////////////////////////////////////////////////////////
    public Object[] searchForLabel(String searchTerm)
    {
        // Defaults to case-sensitive matching.
        return searchForLabel(searchTerm, true);
    }

    /**
     * Scans each registered node's LABEL content for a substring and returns the matching data ids
     * in the table's iteration order, not creation order; the provider is not asked. Unlabelled
     * nodes never match, and an empty term matches every labelled node, since indexOf of an empty
     * string is 0.
     */
    public Object[] searchForLabel(String searchTerm, boolean caseSensitive )
    {
        Vector nodeIds = new Vector();
        Node n = null;
        NodeDesc nodeD = null;
        String label = null;
        Enumeration nodesEnum = nodes.elements();
        if (caseSensitive == true)
        {
           while( nodesEnum.hasMoreElements() )
           {
                n = (Node)nodesEnum.nextElement();
                nodeD = Topology.getNodeDescNoModify(this, defaultNodeDesc, n);
                label = (String)nodeD.getNodeContent(ContentType.LABEL);
                if (label != null && (label.indexOf(searchTerm) != -1))
                    nodeIds.add(n.getDataId());
           }
        }
        else
        {
           // Both the term and each label are upper-cased, so the term ab matches labels xABy and
           // aB.
           String toMatch = searchTerm.toUpperCase();
           while( nodesEnum.hasMoreElements() )
           {
                n = (Node)nodesEnum.nextElement();
                nodeD = Topology.getNodeDescNoModify(this, defaultNodeDesc, n);
                label = (String)nodeD.getNodeContent(ContentType.LABEL);
                if (label != null && (label.toUpperCase().indexOf(toMatch) != -1))
                    nodeIds.add(n.getDataId());
           }
        }
        return nodeIds.toArray();
    }

    /**
     * Each of these reads the VizAttributes the create methods store under VIZATTRIBUTE_KEY.
     */
    public VizAttributes getAttribute( Node n )
    {
        return (VizAttributes)(n.getAttribute(VIZATTRIBUTE_KEY));
    }

    public VizAttributes getAttribute( NodeType nt)
    {
        return (VizAttributes)(nt.getAttribute(VIZATTRIBUTE_KEY));
    }

    public VizAttributes getAttribute( Link l )
    {
        return (VizAttributes)(l.getAttribute(VIZATTRIBUTE_KEY));
    }

    public VizAttributes getAttribute( LinkType lt)
    {
        return (VizAttributes)(lt.getAttribute(VIZATTRIBUTE_KEY));
    }

    ////////////////////////////////////////////////////////
    // Data Object lookup method
    ////////////////////////////////////////////////////////
    public NodeType getNodeType(Object id)
    {
        // A null id gives null rather than reaching Hashtable.get, which throws on a null key.
        if (id == null)
            return null;
        return (NodeType)nodeTypes.get(id);
    }

    public LinkType getLinkType(Object id)
    {
        if (id == null)
            return null;
        return (LinkType)linkTypes.get(id);
    }



    ///////////////////////////////////////////////
    // getNodes
    ///////////////////////////////////////////////
    public NodeContainer getNodes()
    {
        // The built-in builders make a fresh container on each call; viz ids keep counting up, so
        // the focus id differs between calls even for the same root.
        if (formatPlugin == null)
        {
            if (duplicateNodes == true)
            {
                return getNodesWithDuplicates();
            }
            else
            {
            return getNodesPQ();
            }
        }
        else
        {
        	return formatPlugin.getNodes(this);
        }
    }



    
    ///////////////////////////////////////////////
    // getNodesWithoutPQ
    ///////////////////////////////////////////////
    // OBSOLETE
    private NodeContainer getNodesWithoutPQ(  )
    {
        // Level-by-level breadth-first build with one viz id per data node: processed holds every
        // data id already queued, so a data node enters a level at most once, and dataIdToVizId
        // reuses a node's viz id for every link that reaches it.
        NodeContainer nodeC = null;
        NodeContainer nc = new NodeContainer();
        Hashtable nds = new Hashtable();
        Hashtable lIn = new Hashtable();
        Hashtable lOut = new Hashtable();
        nc.setVizData( nds );
        nc.setVizlinksIn( lIn );
        nc.setVizlinksOut( lOut );

        Object rootId = getRoot();
        if (rootId == null)
            return nc;
        Object vizId = null;
        vizId = nextVizId();
        // 
        //  Set focus to vizId 
        // 
        vizId = nextVizId();
        nc.setFocus(vizId);

        Node n = getNodeById( rootId, true );
        if ( n == null )
        {
            return nc;
        }


        Hashtable processed = new Hashtable();
        // 
        //  dataIdToVizId maps data node ids to viz node ids.
        // 
        Hashtable dataIdToVizId = new Hashtable();
        processed.put(n.getDataId(), n);
        Vector thisLevel = new Vector();
        Vector nextLevel = new Vector();
        thisLevel.addElement( n );
        int curLevel = -1;
        Object vizNodeId  = null;
        Object linkVizId = null;
        VizAttributes vattr = null;
        while (thisLevel.size() > 0)
        {
            curLevel++;
            for (int i = 0; i < thisLevel.size(); i++)
            {
                n = (Node)thisLevel.elementAt(i);
                if (!((levels == -1) || (curLevel <= levels) ||  (getAttribute(n).showChildren == true) ))
                    {
                        // NO-OP: curLevel > levels and showChildren = false/nochild
                    }
                else
                {
                    if (((refreshedNodeSet.contains(n.getDataId()) == false)) && (dataProvider != null))
                    {
                        dataProvider.getNodeNeighborInfo(this, n.getDataId());
                        refreshedNodeSet.add(n.getDataId());
                    }
                    Hashtable linksOutHash = n.getLinksOut();
                    if (linksOutHash == null)
                    {
                        // NO-OP
                    }
                    else
                    {
                        Hashtable idHash = new Hashtable();
                        Object linkNodeId = null;
                        Enumeration nodeIdEnum = topologyDataSourceUtil.getNodeLinkEnumeration( linksOutHash );
                        while (nodeIdEnum.hasMoreElements())
                        {
                            Link thisLink = (Link)nodeIdEnum.nextElement();
                            vizNodeId = dataIdToVizId.get(n.getDataId());
                            linkNodeId = thisLink.getDestData().getDataId();
                            linkVizId = dataIdToVizId.get(linkNodeId);


                            // check if there already exists a Viz node for data node
                            if (vizNodeId == null)
                            {
                                vizNodeId = nextVizId();
                                dataIdToVizId.put( n.getDataId(), vizNodeId);
                                nds.put( vizNodeId, n );
                            }   // end if 
                            // 
                            //  Expand this node only if curLevel < levels
                            //  or vizattr.showChildren is true
                            // 
                            if ( (curLevel < levels) || (getAttribute(n).showChildren == true) )
                            {
                                if (linkVizId == null)
                                {           
                                    linkVizId = nextVizId();
                                    dataIdToVizId.put(linkNodeId, linkVizId);
                                    nds.put( linkVizId, getNodeById( linkNodeId ) );
                                }       // end if
                                addVizLink( lOut, vizNodeId, linkVizId, thisLink );
                                addVizLink( lIn,  linkVizId, vizNodeId, thisLink );
                                
                                if (!processed.containsKey(linkNodeId))
                                {
                                    nextLevel.addElement(thisLink.getDestData());
                                    processed.put(thisLink.getDestData().getDataId(), thisLink.getDestData());
                                }   // end if
                            }   // end if
                        }
                    }   // end if
                }   // end if
            }
            thisLevel = nextLevel;
            nextLevel = new Vector();
        }
        nc.setDepth( curLevel );   
        return nc;
    }

    ///////////////////////////////////////////////
    // getNodesPQ
    ///////////////////////////////////////////////
    
    private NodeContainer getNodesPQ(  )
    {
        // Walks outward from the root in order of level using the heap, giving each data node one
        // viz id and one expansion. specialInsert ignores an id the heap has already seen unless
        // the new level is lower, and levels are popped in non-decreasing order, so each node is
        // expanded once, at its shortest distance from the root, and cycles end.
        NodeContainer nc = new NodeContainer();
        Hashtable nds = new Hashtable();
        Hashtable lIn = new Hashtable();
        Hashtable lOut = new Hashtable();
        nc.setVizData( nds );
        nc.setVizlinksIn( lIn );
        nc.setVizlinksOut( lOut );
        Object rootId = getRoot();
        if (rootId == null)
            return nc;
        Object vizNodeId = null;

        // Autoloading fetches the root's neighbours before the walk; if the root still is not
        // registered, the container stays empty with no focus.
        Node n = getNodeById( rootId, true );
        if ( n == null )
        {
            return nc;
        }
        
        // The root takes the first viz id of this call and becomes the focus, for example 0 on the
        // first call.
        Hashtable dataIdToVizId = new Hashtable();
        vizNodeId = nextVizId();
        dataIdToVizId.put(n.getDataId(), vizNodeId);
        nds.put(vizNodeId, n);
        nc.setFocus(vizNodeId);

        // Overwritten by the root's level 0 before any use.
        int curLevel = -1;
        
        // priority queue setup
        PriorityQueue pq = new PriorityQueue(DEFAULT_CAPACITY);
        // Priority is the level: the root is 0 and each link followed adds 1.
        PQElement pqe = new PQElement(n, 0);
        pq.specialInsert(pqe);
        
        Object linkVizId = null;
        VizAttributes vattr = null;
        
        while (!pq.isEmpty())
        {
            // remove top
            pqe = pq.removeMin();
            n = pqe.n;
            curLevel = pqe.priorityValue;

            // 
            //   if levels == -1, then we always show node's children
            //   else if node's children aren't shown don't continue processing
            // 
            if ((levels != -1) && (curLevel >= levels) && (getAttribute(n).showChildren == false))
            {
                // With levels 1, the root at 0 is expanded and its children at 1 stop here unless
                // their showChildren is set, so they appear but bring in no neighbours.
                continue;
            }

            // The provider is asked for a node's neighbours only when the node is about to be
            // expanded, so nodes beyond the depth limit are not fetched.
            if (((refreshedNodeSet.contains(n.getDataId()) == false)) && (dataProvider != null))
            {
                dataProvider.getNodeNeighborInfo(this, n.getDataId());
                refreshedNodeSet.add(n.getDataId());
            }
          
        
            Hashtable linksOutHash = n.getLinksOut();
            if (linksOutHash == null)
            {
                // NO-OP

            }
            else
            {
            
                Hashtable idHash = new Hashtable();
                Object linkNodeId = null;
                Enumeration nodeIdEnum = topologyDataSourceUtil.getNodeLinkEnumeration( linksOutHash );
                while (nodeIdEnum.hasMoreElements())
                {
                    Link thisLink = (Link)nodeIdEnum.nextElement();
                
                    // The current node always has a viz id here, given when it was first reached
                    // as a link destination or as the root.
                    vizNodeId = dataIdToVizId.get(n.getDataId());
                    linkNodeId = thisLink.getDestData().getDataId();
                    linkVizId = dataIdToVizId.get(linkNodeId);
                    // A destination reached again, by another path or a cycle, reuses its viz id,
                    // so it appears once with several incoming viz links. The new one is looked up
                    // without autoloading; it is fetched when expanded.
                    if (linkVizId == null)
                    {
                        linkVizId = nextVizId();
                        dataIdToVizId.put(linkNodeId, linkVizId);
                        nds.put(linkVizId, getNodeById(linkNodeId));
                    }   // end if
                        
                    // links
                    addVizLink(lOut, vizNodeId, linkVizId, thisLink);
                    // Links are recorded even to already-seen nodes, but specialInsert below
                    // leaves an id the heap has already seen alone unless the level is lower.
                    addVizLink(lIn,  linkVizId, vizNodeId, thisLink);
                    
                    // add to priorityQueue:
                    pqe = new PQElement(thisLink.getDestData(), (curLevel + 1));
                    pq.specialInsert(pqe);
                }
            }   // end if 
        }
        // curLevel holds the level of the last element popped, which is the deepest reached. For a
        // root with one child and levels -1, the child is popped last at 1, so the depth is 1;
        // with no root links it stays 0.
        nc.setDepth(curLevel);   

        // Passes false, so printNodeContainer returns at once and prints nothing.
        printNodeContainer(false, nc, "foo");
        return nc;
    }

    
    
    /**
     * Heap entry pairing a Node with its priority, here its level; index is its current slot in
     * the heap array, kept up to date by the queue so a priority decrease can start from the right
     * slot.
     */
    public static class PQElement 
    {
        // fixed number of attributes to hold the data and priority...
        public Node n = null;
        public int priorityValue = -1;
        public int index = -1;
        
        public Object extraInformation = null;
        
        public PQElement(Node node, int pValue)
        {
            n = node;
            priorityValue = pValue;
        }
        
        public void setExtraInformation(Object obj)
        {
            extraInformation = obj;
        }
        
        public Object getExtraInformation()
        {
            return extraInformation;
        }
        
        /**
         * Two entries are equal when their nodes have the same data id, whatever their priorities
         * or slots.
         */
        public boolean equals(Object obj)
        {
            if(!(obj instanceof PQElement))
                return false;
            
            return (((PQElement) obj).n.getDataId().equals(n.getDataId()));
        }
        
        public int getValue()
        {
            return priorityValue;
        }

        public Object getID()
        {
            return n.getDataId();
        }
        
        public int getIndex()
        {
            return index;
        }
        
        void setIndex( int index )
        {
            this.index = index;
        }

        
        /**
         * Copies only the node and priority into the target; the target keeps its own heap index,
         * so it can be promoted from the slot where it already sits.
         */
        void copyInto(PQElement pqe)
        {
            pqe.n = n;
            pqe.priorityValue = priorityValue;
        }
    }

    
    /**
     * Binary min-heap stored from slot 1, so slot i has children 2i and 2i+1 and parent i/2, with
     * a side map from data id to entry used by specialInsert.
     */
    public static class PriorityQueue
    {
        // This heap is assumed to be a minimizing heap
        private PQElement[] heap;  // the heap data structure, heap[0] is never accessed.
        private int size;        // number of elements in the heap.
        
        /**
         * Entries are added by specialInsert and never removed, even by removeMin, so an id that
         * has left the heap still blocks a later specialInsert unless the new value is lower.
         */
        private Map idToElementMap = null; // maps from IDs to PQElements already inserted into the heap
        
        private int defaultInitialCapacity = 10;
        
        public PriorityQueue(int initialCapacity)
        {
            // Non-positive capacities fall back to 10. The array gets one extra slot for the
            // unused slot 0, and the map is sized so that many ids fit under its load factor, for
            // example ceil(10/0.75) = 14 for 10.
            if(initialCapacity < 1)
                initialCapacity = defaultInitialCapacity;
            size = 0;
            heap = new PQElement[initialCapacity+1];
            // idToElementMap needs to be filled fast
            idToElementMap = new HashMap( (int) Math.ceil(initialCapacity/0.75), (float) 0.75);
        }
        
        // if there is another element with the same id as element and this element has a lesser value than that one,
        // then decrease its priority value to that of this element, else don't put that one in
        public void specialInsert(PQElement element)
        {
            Object id = element.getID();
            PQElement existingElement = (PQElement)idToElementMap.get(id);
            
            // A new id is appended at the end and sifted up.
            if(existingElement == null)
            {
                // check size
                if(size == heap.length-1)
                {
                    // need to expand queue
                    PQElement[] newHeap = new PQElement[2*heap.length];
                    // When full the array doubles: length 11 holding 10 entries becomes 22, room
                    // for 21, with slots 1 to size copied across.
                    System.arraycopy(heap,1,newHeap,1,size);
                    heap = newHeap;
                }
               
                // put at end of list and then promote
                idToElementMap.put(id, element);
                size++;
                heap[size] = element;
                element.setIndex(size);
                promote(size);
            }
            else
            {
                // A repeat id with a lower value lowers the existing entry in place and sifts it
                // up; an equal or higher value is dropped, along with the new element object.
                if(element.getValue() < existingElement.getValue())
                {
                    // decrease priority
                    element.copyInto(existingElement);
                    promote(existingElement.getIndex());
                }
            }
        }
        
        /**
         * Like specialInsert without the id check and without entering the id in the map, so
         * entries added here can repeat ids and are not seen by a later specialInsert.
         */
        public void insert(PQElement element)
        {
            // check size
            if(size == heap.length-1)
            {
                // need to expand queue
                PQElement[] newHeap = new PQElement[2*heap.length];
                System.arraycopy(heap,1,newHeap,1,size);
                heap = newHeap;
            }
           
            // put at end of list and then promote
            size++;
            heap[size] = element;
            element.setIndex(size);
            promote(size);
        }        
        
        public PQElement removeMin()
        {
            // An empty heap gives null rather than throwing.
            if(size == 0)
                return null;
            PQElement removed = heap[1];
            // The last entry moves to the root and sinks back down. With a single entry, slot 1 is
            // copied onto itself and then cleared, size drops to 0, and heapify returns at once.
            heap[1] = heap[size];
            heap[1].setIndex(1);
            heap[size] = null;
            size--;

            heapify(1);
            return removed;
        }
        
        public boolean isEmpty()
        {
            return(size == 0);
        }

//// helper methods
        
        private void swap(int index1, int index2)
        {
            // Keeps each entry's stored index equal to its slot after the exchange, which the
            // decrease step in specialInsert relies on.
            PQElement temp = heap[index1];
            heap[index1] = heap[index2];
            heap[index2] = temp;
            heap[index1].setIndex(index1);
            heap[index2].setIndex(index2);
        }
       
        private void promote(int index)
        {
            // Moves the entry up while its parent's value is larger. For index 5 the parents tried
            // are 2, then 1; parent index 0 means the entry has reached the root. Equal values
            // stop the climb, so a new entry stays below existing ones of the same value.
            int parent_index = index >> 1;
            int current_index = index;
        
            while((parent_index != 0) &&
                  (heap[parent_index].getValue() > heap[current_index].getValue()))
            {
                // root is of index 1, thus parent_index = 0 means that
                // current_index is the root.
                swap(parent_index, current_index);
                current_index = parent_index;
                parent_index = parent_index >> 1;
            }
        }
       
        private void heapify(int index)
        {
            // index is the index of the parent
            if(index >= size)
                return;
            // Sinks the entry at index until neither child is smaller. The left child is 2i, and
            // the OR sets the low bit of that even number to give 2i+1.
            int left_index =  index << 1;
            int right_index = left_index | 0x1;
            
            if(left_index > size)
            {
                // no left child
                return;
            }
            // A left child without a right one is the last entry, so it is a leaf: one swap if it
            // is smaller, and no further recursion is needed.
            if(right_index > size)
            {
                // there is a left child, but no right child
                if(heap[left_index].getValue() < heap[index].getValue())
                {
                    swap(left_index, index);
                }
                return;
            }

            int left_value = heap[left_index].getValue();
            int right_value = heap[right_index].getValue();
            int parent_value = heap[index].getValue();

            // Ties leave the parent in place; otherwise the smaller child, or the left one on a
            // tie, moves up and the recursion continues from the slot the parent moved into.
            if( (parent_value <= left_value) && (parent_value <= right_value) )
            {
                // done, return
                return;
            }
            else
            {
                // update
                if(left_value <= right_value)
                {
                    // swap left child for parent
                    swap(index,left_index);
                    heapify(left_index);
                }
                else
                {
                    // swap right child for parent
                    swap(index,right_index);
                    heapify(right_index);
                }
            }
            return;
        }
    }

    /**
     * With autoLoad true the provider is asked for the id's neighbours before the lookup, once per
     * id, so the lookup sees whatever the provider added. Without autoLoad it is a plain table
     * lookup.
     */
    public Node getNodeById( Object nodeId, boolean autoLoad )
    {
        if (nodeId == null)
            return null;
        if (autoLoad)
        {
            //
            //  autoLoad data
            // 
            if ((dataProvider != null) &&  
                    !refreshedNodeSet.contains(nodeId))
                    {
                        dataProvider.getNodeNeighborInfo(this, nodeId);
                        refreshedNodeSet.add( nodeId);
                    }    
        }
        return (Node)nodes.get(nodeId);
    }


    /**
     * The debug argument, not the class constant of the same name, decides output, and false
     * returns at once. When printing, each viz node must carry VizAttributes with a NodeDesc.
     */
    public void printNodeContainer( boolean debug, NodeContainer nodeC, String name )
    {
        if (!debug)
        {
            return;
        }
        if (debug)  log("NodeContainer '" + name + "':");
        if (debug)  log(" focus = '" + nodeC.getFocus() + "'");
        if (debug)  log(" levels = " + nodeC.getDepth() + "'");
        if (debug)  log("");
        if (debug)  log(" nodes:");
        Enumeration nodeEnum = nodeC.getVizData().keys();
        while (nodeEnum.hasMoreElements())
        {
            Object nodeId = nodeEnum.nextElement();
            Node n = null;
            n = (Node)nodeC.getVizData().get(nodeId);
            VizAttributes vattr = null;
            vattr = getAttribute( n );
            if (debug)  log("  id = " + nodeId 
                         + " '" + vattr.nodeD.getNodeContent(ContentType.LABEL) + "'" 
                        + ", showChildren=" + vattr.showChildren 
                        + ", vizattr = " + vattr);
        }
        return;
    }


    /**
     * Sets one node's showChildren, which the builders check when the node is at or past the depth
     * limit; it takes effect on the next getNodes call.
     */
    public void setExpandNode(Node n, boolean expand)
    {
        VizAttributes va = null;
        va = getAttribute(n);
        va.showChildren = expand;
    }

    public boolean getExpandNode(Node n)
    {
        VizAttributes va = null;
        va = getAttribute(n);
        return va.showChildren;
    }

    /**
     * Reports whether any outgoing link-type table exists. The deletes drop a table once it is
     * empty.
     */
    public boolean getHasChildren(Node n)
    {
        // The count is over link-type tables, not links, and ignores the link filter, so a node
        // whose only links are filtered out still reports true.
        if (n != null)
        {
            Hashtable linksOut = n.getLinksOut();
            if (linksOut != null)
            {
                return (linksOut.size() > 0);
            }
        }
        return false;
    }


    ///////////////////////////////////////////////
    // getNodes with Duplicate Nodes
    ///////////////////////////////////////////////
    private NodeContainer getNodesWithDuplicates(  )
    {
        // Level-by-level breadth-first build in which every link followed makes a new viz node, so
        // a data node reached by three paths appears three times. thisLevel holds viz ids, and nds
        // maps each back to its data Node.
        NodeContainer nc = new NodeContainer();
        Hashtable nds = new Hashtable();
        Hashtable lIn = new Hashtable();
        Hashtable lOut = new Hashtable();
        nc.setVizData( nds );
        nc.setVizlinksIn( lIn );
        nc.setVizlinksOut( lOut );
        Object rootId = getRoot();
        if (rootId == null)
            return nc;
        Object vizId = null;

        Node n = getNodeById( rootId, true );
        if ( n == null )
        {
            return nc;
        }
        // 
        //  Map root...
        // 
        vizId = nextVizId();
        // The root takes the first viz id of this call and becomes the focus.
        nds.put(vizId, n);      
        nc.setFocus(vizId);

        Vector thisLevel = new Vector();
        Vector nextLevel = new Vector();
        // Data ids already expanded: a data node shown several times brings in its children only
        // at the first copy processed, which is at its lowest level, and later copies stay leaves.
        // This is also what ends cycles.
        HashSet expandedChildren = new HashSet();
        thisLevel.addElement(vizId);
        int curLevel = -1;
        Object vizNodeId  = null;
        Object linkVizId = null;
        Object linkNodeId  = null;
        VizAttributes vattr = null;
        while (thisLevel.size() > 0)
        {
            curLevel++;
            for (int i = 0; i < thisLevel.size(); i++)
            {
                vizNodeId = thisLevel.elementAt(i);
                n = (Node)nds.get(vizNodeId);
                Object nodeId = n.getDataId();
                if (expandedChildren.contains(nodeId))
                    continue;
                // Same depth rule as the heap walk: expand when levels is -1, while the level is
                // below levels, or when showChildren is set. For levels 1, the root at 0 is
                // expanded and its children at 1 appear but are not expanded.
                if (!((levels == -1) || (curLevel < levels) ||  (getAttribute(n).showChildren == true) ))
                    {
                        // NO-OP: curLevel >= levels and showChildren = false;
                    }
                else
                {
                    expandedChildren.add(nodeId);  // to prevent self links from getting included 
                                                   // in next level, causing infinite expansion
                    if (((refreshedNodeSet.contains(n.getDataId()) == false)) && (dataProvider != null))
                    {
                        dataProvider.getNodeNeighborInfo(this, n.getDataId());
                        refreshedNodeSet.add(n.getDataId());
                    }
                    Hashtable linksOutHash = n.getLinksOut();
                    if (linksOutHash == null)
                    {
                        // NO-OP:  no neighbors
                    }
                    else
                    {
                        Hashtable idHash = new Hashtable();
                        Enumeration nodeIdEnum = topologyDataSourceUtil.getNodeLinkEnumeration( linksOutHash );
                        while (nodeIdEnum.hasMoreElements())
                        {
                            Link thisLink = (Link)nodeIdEnum.nextElement();
                            
                            linkNodeId = thisLink.getDestData().getDataId();
                            // A fresh viz id per link means two links into the same data node give
                            // two separate viz nodes, each with one incoming viz link.
                            linkVizId = nextVizId();   // always create a new node
                            addVizLink( lOut, vizNodeId, linkVizId, thisLink );
                            addVizLink( lIn,  linkVizId, vizNodeId, thisLink );
                            // The destination is looked up without autoloading; its neighbours are
                            // fetched only if it is expanded.
                            nextLevel.addElement(linkVizId);
                            // map the new viz id to the data node
                            nds.put( linkVizId, getNodeById( linkNodeId ) );
                            
                        }
                    }   // end if 
                }   // end if
            }
            // Swaps the two vectors and empties the old level, so the same two vectors are reused
            // for the whole walk.
            Vector tempVec = thisLevel;
            thisLevel = nextLevel;
            nextLevel = tempVec;
            nextLevel.clear();
        }

        // curLevel ends at the index of the last non-empty level, expanded or not. A root with one
        // child and levels 1 gives depth 1.
        nc.setDepth(curLevel);   
        return nc;
    }


    ///////////////////////////////////////////////
    // TopologyDataSourceUtil - utility functions
    ///////////////////////////////////////////////
    protected TopologyDataSourceUtil topologyDataSourceUtil = null;
    /**
     * Creates the util on demand if the field is null; the constructors already set it.
     */
    public TopologyDataSource.TopologyDataSourceUtil getTopologyDataSourceUtil()
    {
        if (topologyDataSourceUtil == null)
        {
            topologyDataSourceUtil = new TopologyDataSourceUtil();
        }
        return topologyDataSourceUtil;
    }


    /**
     * Inner helper bound to the enclosing data source: its enumerations apply that source's link
     * filter and its level search uses that source's root, depth, showChildren flags and provider.
     */
    public class TopologyDataSourceUtil extends oracle.viz.topview.ds.TopologyDataSource.TopologyDataSourceUtil
    {
        TopologyDataSourceUtil()
        {
            super();
        }

        // autoload data into TopologyDataSource's data structure.  Can be used to 
        // prevent recursive calls to getNodes(..) when some of the methods below 
        // call getNodeById(..) - Note: for internal use - not user-callable
        public void loadNodes()
        {
            // Builds and discards a full container for its side effects: neighbour fetching from
            // the provider and viz ids consumed.
            DefaultDataSource.this.getNodes();
        }
    
        public Enumeration getNodeEnumeration()
        {
            return (Enumeration) new NodesEnumeration();
        }
        
        public Enumeration getNodeLinkEnumeration( Node n )
        {
            return getNodeLinkEnumeration(n.getLinksOut());
        }

        /**
         * With a filter set present only links passing it are enumerated, otherwise all links of
         * every type. The table must not be null; the traversals check for that before calling.
         */
        public Enumeration getNodeLinkEnumeration( Hashtable linksHash)
        {
            if( DefaultDataSource.this.getLinkFilters() != null)
            {
                return (Enumeration) new NodeLinkFilterEnumeration( linksHash, DefaultDataSource.this.getLinkFilters() );
            }
            else
            {
                return (Enumeration) new NodeLinkEnumeration( linksHash );
            }
        
        }


        /**
         *  Get the nodes at the specified level
         */
        public Vector getNodesInLevel(int p_level)
        {
            // 
            //  get root
            // 
            Object rootId = DefaultDataSource.this.getRoot();
            // The root is looked up with autoloading; a null root id gives a null lookup and so a
            // null result.
            Node n = DefaultDataSource.this.getNodeById(rootId, true);
            return getNodesInLevel(n, p_level);
        }
        
        /**
         *  Get the nodes at the specified level
         */
        public Vector getNodesInLevel(Node n, int p_level)
        {
            // sanity checks

            if (n == null)
                return null;
            
            // Stays null until a node is found at the level, so a level with no nodes gives null,
            // not an empty Vector.
            Vector res = null;

            int curLevel = -1;
            
            // priority queue setup
            PriorityQueue pq = new PriorityQueue(DefaultDataSource.this.DEFAULT_CAPACITY);
            PQElement pqe = new PQElement(n, 0);
            pq.specialInsert(pqe);

            VizAttributes vattr = null;
            
            // Same heap walk as getNodesPQ, so each node counts once, at its shortest distance
            // from the root, and no container is built.
            while (!pq.isEmpty())
            {
                // remove top
                pqe = pq.removeMin();
                n = pqe.n;
                curLevel = pqe.priorityValue;
                
                // With root R linking to A and B, and A linking to B, level 1 gives A and B in pop
                // order and level 2 gives null, since B was already queued at level 1 and the
                // lower value wins.
                if (curLevel ==  p_level) 
                {
                    if (res == null)
                    {
                        res = new Vector();
                    }
                    // store node....              
                    res.add(n);
                }
    
                // Nodes at or past the target level are not expanded, which bounds the walk; a
                // negative level yields null right after the root is popped.
                if (curLevel >= p_level)
                {
                    continue;
                }
            
                // 
                //   don't continue processing past the depth if the node's children aren't shown
                // 
                if ((levels != -1) && (curLevel >= levels) && (DefaultDataSource.this.getAttribute(n).showChildren == false))
                {
                    // A level deeper than the visible depth finds only nodes reached through nodes
                    // with showChildren set.
                    continue;
                }
    
                // Fetching happens here only for nodes below the target level, so nodes returned
                // at the target may not have had their neighbours fetched.
                if (((DefaultDataSource.this.refreshedNodeSet.contains(n.getDataId()) == false)) && (DefaultDataSource.this.dataProvider != null))
                {
                    DefaultDataSource.this.dataProvider.getNodeNeighborInfo(DefaultDataSource.this , n.getDataId());
                    DefaultDataSource.this.refreshedNodeSet.add(n.getDataId());
                }
              
            
                Hashtable linksOutHash = n.getLinksOut();
                if (linksOutHash == null)
                {
                    // NO-OP
    
                }
                else
                {
                    Hashtable idHash = new Hashtable();
                    Enumeration nodeIdEnum = getNodeLinkEnumeration(linksOutHash);
                    while (nodeIdEnum.hasMoreElements())
                    {
                        Link thisLink = (Link)nodeIdEnum.nextElement();
                        // Destinations are queued at the next level; the heap drops ids it has
                        // already seen unless the level is lower.
                        pqe = new PQElement(thisLink.getDestData(), (curLevel + 1));
                        pq.specialInsert(pqe);
                    }
                }   // end if 
            }
            return res;
        }
    }  // end class

}  // end class
