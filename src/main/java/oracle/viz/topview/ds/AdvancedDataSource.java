package oracle.viz.topview.ds;

import java.util.Hashtable;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.provider.DataProvider;
import oracle.viz.topview.ds.util.DSDataNetPool;
import oracle.viz.topview.ds.util.PresentationContext;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeDesc;

/**
 * Data source whose node, link-type and node-type tables come from DSDataNetPool, while
 * presentation attributes live in a PresentationContext keyed by this instance's client id.
 */
public class AdvancedDataSource extends DefaultDataSource {

    private static final boolean debug = false;
    protected void log(String msg) {
      System.out.println("advancedDS: "  + msg);
    }

    Object clientId = null;
    PresentationContext pCtx = null;
    /**
     * Shared by all instances and bumped in each constructor, so every instance gets a distinct
     * client id such as "DEFAULT_CLIENT0", "DEFAULT_CLIENT1". The increment is not synchronized.
     */
    static int cnt=0;



    /**
     * Constructor.
     * Uses the shared "DEFAULT" data tables; presentation attributes
     * are kept per client.
     */   
    public AdvancedDataSource() {

        // The client id must be set before getPresentationContext is called, because the context
        // is looked up by it.
        clientId ="DEFAULT_CLIENT"+cnt++;
	// These tables come from the pool under the "DEFAULT" key, so nodes and types created through
	// one instance are visible to every other instance built with this constructor.
	nodes = DSDataNetPool.getNodeHT("DEFAULT");
	linkTypes = DSDataNetPool.getLinkTypeHT("DEFAULT");
	nodeTypes = DSDataNetPool.getNodeTypeHT("DEFAULT");

	pCtx = DSDataNetPool.getPresentationContext(clientId, this );

	// Only created when absent, so a value already assigned by a superclass constructor is kept.
	if( topologyDataSourceUtil == null )
           topologyDataSourceUtil = new TopologyDataSourceUtil();

    }

    
    public AdvancedDataSource(DataProvider provider) {

        clientId ="DEFAULT_CLIENT"+cnt++;
	// Tables are pooled per provider, so instances built with the same provider share nodes and
	// types.
	nodes = DSDataNetPool.getNodeHT(provider);
	linkTypes = DSDataNetPool.getLinkTypeHT(provider);
	nodeTypes = DSDataNetPool.getNodeTypeHT(provider);

	pCtx = DSDataNetPool.getPresentationContext(clientId, this );

	// Stored after the tables are fetched; the pool lookups above take the provider argument
	// directly and do not read this field.
	dataProvider = provider;
	if( topologyDataSourceUtil == null )
           topologyDataSourceUtil = new TopologyDataSourceUtil();

    }


   /**
    * Creates and returns a Node object
    * @param nodeId Object The node identifier
    * @param nodeType NodeType The node type object
    * @param content Object The node content
    * @param contentType ContentType The type of the content
    * @return Node The node object
    */
   protected Node _createNode(Object nodeId, NodeType nodeType,
                              Object content, ContentType contentType) {

        Node n = null;

        // Generate an Id if none given
	if (nodeId == null) {
	    // A generated id comes from a counter on the data source. Later calls with that same
	    // Integer id will find this node rather than create a new one.
	    nodeId = new Integer(internalNodeId++);
	}

        // If node already exists then return a reference to it
	n = (Node) nodes.get(nodeId);

	// Returns an existing node unchanged. Type, content and attributes passed on a repeat call are
	// ignored.
	if (n == null) {
	    n = new Node();
	    // Set the Id
	    n.setDataId(nodeId);

	    // Set the type
	    n.setType(nodeType);

        // Set time stamp
        n.setAttribute(TIMESTAMP_KEY,new Integer(internalNodeTimeStampId++));

            VizAttributes vattr = null;
               vattr = new VizAttributes();
            vattr.showChildren = defaultExpandNode;
	    // The attribute object is both stored on the node and registered in the per-client
	    // context. getAttribute reads only from the context.
	    n.setAttribute(VIZATTRIBUTE_KEY, vattr);
	    pCtx.setNodeViz(n, vattr);

            // Content is applied only when both content and its type are given; otherwise the node
            // has no content description.
            if (contentType != null && content != null) {
               NodeDesc nodeD = Topology.getNodeDesc(this, defaultNodeDesc, n);
               nodeD.setNodeContent(contentType, content);
            }

	    // The node is registered in the shared table only after it is fully set up, so lookups
	    // never see a half-built node.
	    nodes.put(nodeId, n);

	    return n;
	} else {

	    return n;
	}

    }

    
    public NodeType createNodeType(Object nodeTypeId) {
        NodeType nt = super.createNodeType(nodeTypeId);
        // Registers the attribute created by the superclass in this client's context. It may be
        // null if the superclass did not attach one.
        VizAttributes vattr  = (VizAttributes) nt.getAttribute(VIZATTRIBUTE_KEY);
        pCtx.setNodeViz(nt, vattr);
        return nt;
    }
    
   /**
    * Creates a Link object between the given nodes
    * @param fromNode Node The 'from' node
    * @param toNode Node The 'to' node
    * @param linkType LinkType The link type
    * @param label String The label for the link
    * @return Link The Link object
    */
    public Link createLink(Node fromNode, Node toNode, LinkType linkType,
                           String label) {

        // If either end is null, no link is made and null is returned.
        if ((fromNode == null) || (toNode == null)) {
            return null;
        } else {

            // Check if a link type has been given
            if (linkType == null) {

                // See if default is being used
                if (defLinkType == null) {
                    // The default link type is created once and then reused for every later link
                    // that has no type.
                    defLinkType = createLinkType();
                }

                linkType = defLinkType;
            }

            // Create the new link object
            Link newLink = new Link();
            newLink.setDestData(toNode);
            newLink.setSrcData(fromNode);
            newLink.setLinkType(linkType);

            // Create connection between the Link and the nodes
            Hashtable linksOut = fromNode.getLinksOut();

            if (linksOut == null) {
                linksOut = new Hashtable();
                fromNode.setLinksOut(linksOut);
            }

            // Create the link to node connection
            Hashtable linkHash = (Hashtable) linksOut.get(linkType);

            if (linkHash == null) {
                linkHash = new Hashtable();
                linksOut.put(linkType, linkHash);
            }

            // Outgoing links are keyed by link type, then by target data id. A second link of the
            // same type to the same node replaces the first.
            linkHash.put(toNode.getDataId(), newLink);

            // Create connection between link and to node
            Hashtable linksIn = toNode.getLinksIn();

            if (linksIn == null) {
                linksIn = new Hashtable();
                toNode.setLinksIn(linksIn);
            }

            // Now add the node connection
            linkHash = (Hashtable) linksIn.get(linkType);

            if (linkHash == null) {
                linkHash = new Hashtable();
                linksIn.put(linkType, linkHash);
            }

            // Incoming links are keyed by link type, then by source data id, mirroring the
            // outgoing table.
            linkHash.put(fromNode.getDataId(), newLink);
            VizAttributes vattr = null;
                vattr = new VizAttributes();

            //Attach the attribute to the link
            newLink.setAttribute(VIZATTRIBUTE_KEY, vattr);
            pCtx.setLinkViz(newLink, vattr);

            if (label != null) {
                Topology.getLinkDesc(this, defaultLinkDesc, newLink).setLinkAttribute(
                    LinkAttribute.LABEL, label);
            }

            return newLink;
        }
    }

    

    // Creates a LinkType object and sets its attributes
    public LinkType createLinkType(Object linkTypeId, LinkType linkType, String linkLabel) {

        // Auto generate an id if necessary
        if (linkTypeId == null) {
            // Generated link-type ids come from their own counter, separate from node ids.
            linkTypeId = new Integer(internalLinkTypeId++);
        }

        // This parent link description is computed but not passed to LinkType or used later in
        // this method.
        LinkDesc parLinkDesc = null;
        if (linkType != null)
            parLinkDesc = getAttribute(linkType).linkD;
        else
            parLinkDesc = defaultLinkDesc;



        // Create the new link type object
        LinkType lt = new LinkType(linkTypeId, linkType);

        VizAttributes vattr = null;
            vattr = new VizAttributes();
        lt.setAttribute(VIZATTRIBUTE_KEY, vattr );
        pCtx.setLinkViz(lt, vattr);

        // Add the label if given
        if (linkLabel != null) {
            // The label is applied through the default link description, whatever the parent type
            // is.
            Topology.getLinkDesc(this,defaultLinkDesc,lt).setLinkAttribute(LinkAttribute.LABEL,linkLabel);

        }


        // Add to table
        linkTypes.put(linkTypeId, lt);

        return lt;

    }



    /**
     * Get a node attribute.
     * 
     */
    public VizAttributes getAttribute(Node n) {
           // Reads from the per-client context, not from the VIZATTRIBUTE_KEY attribute on the
           // object.
           return pCtx.getNodeViz(n);
    }

    /**
     * Get a nodetype attribute.
     * 
     */
    public VizAttributes getAttribute(NodeType nt) {
           return pCtx.getNodeViz(nt);
    }

    /**
     * Get a Link attribute.
     */
    public VizAttributes getAttribute(Link l) {
           return pCtx.getLinkViz(l) ;
    }

    /**
     * Get a Link Type attribute.
     */
    public VizAttributes getAttribute(LinkType lt) {
           return pCtx.getLinkViz(lt);
    }

} // end of class AdvancedDataSource
