package oracle.viz.topview.ds;

import java.awt.Image;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeDesc;

/**
 * This class provides the connection between the data model
 * and the view.
 *
 */

public abstract class TopologyDataSource {

  /**
   * Key of the node attribute that holds the node's creation timestamp.
   */
  public static final String TIMESTAMP_KEY = "ds$timestamp";

  /**
   * Key of the attribute that holds the VizAttributes object.
   */
  public static final String VIZATTRIBUTE_KEY = "viz$attribute";

  /**
   * Fallback descriptions passed to Topology when no specific one exists.
   */
  protected NodeDesc defaultNodeDesc = null;
  protected LinkDesc defaultLinkDesc = null;
  
  protected Comparator nodeComparator = null;

    public TopologyDataSource() {

      // The default ordering is by creation timestamp, so every node must carry TIMESTAMP_KEY.
      nodeComparator = new DefaultComparator();

      defaultNodeDesc = new NodeDesc(null);
      defaultLinkDesc = new LinkDesc(null);

    }


    public NodeDesc getDefaultNodeDesc() { 
       return defaultNodeDesc;
    }

    public LinkDesc getDefaultLinkDesc() { 
       return defaultLinkDesc;
    }

    public Comparator getNodeComparator() {
       return nodeComparator;
    }

    public void setNodeComparator( Comparator nodeComparator ) {
       this.nodeComparator =  nodeComparator;
    }


    public abstract void setRoot(Object root);

    /**
     * Sets the root node for the topology. This will clear
     * the data structure and only retrieve information from the 
     * root
     * @param root Node the root node
     */
    public abstract void setRoot(Node root);

    /**
     * Returns the root node
     * @return The root node object
     */ 
    public abstract Object getRoot();

    /**
     * Sets the number of child levels to retrieve from the root. Since
     * the data schema can have loops, some fixed value must be
     * supplied to stop retrieving data
     * @param depth int Number of child levels
     */
    public abstract void setDepth(int depth);

    /**
     * Returns the number of child levels that are retrieved from
     * the root
     * @return int The number of child levels
     */
    public abstract int getDepth();

    public abstract NodeContainer getNodes();
    
    /**
     * Sets whether the default node is expand or collapsed.
     */
    public abstract void setDefaultExpandNode(boolean expand);
    
    /**
     * Gets whether the default node is expand or collapsed.
     */
    public abstract boolean getDefaultExpandNode();

    
    /**
     * Sets whether the node is expand or collapsed.
     */
    public abstract void setExpandNode(Node n, boolean expand);
    
    /**
     * Gets whether the node is expand or collapsed.
     */
    public abstract boolean getExpandNode(Node n);


  /**
   * Creates a node and returns a Node object
   * that wraps it.
   *
   * @return Node The node object
   */
    public abstract Node createNode( );

    
    /**
     * Creates a node and returns a Node object
     * that wraps it.
     *
     * @param label String node label
     * @return The node object
     */
    public abstract Node createNode(String label);

    
    /**
     * Creates a node and returns a Node object
     * that wraps it.
     * @param image Image node image
     * @return The node object
     */
    public abstract Node createNode(Image image);
    
  /**
   * Creates a node and returns a Node object
   * that wraps it.
   *
   * @param nodeType NodeType The node type object
   * @return Node The node object
   */
    public abstract Node createNode( NodeType nodeType) ;


  /**
   * Creates and returns a Node object that wraps
   * the underlying object identified by supplied id.
   * The underlying object may not have an attributes over
   * and above a node id and node type.
   *
   * @param id Object The node identifier
   * @return The node object
   */
    public abstract Node createNode( Object id) ;


  /**
   * Creates and returns a Node object that wraps
   * the underlying object identified by supplied id
   * The underlying object may not have an attributes over
   * and above a node id and node label.
   *
   * @param id Object The node identifier
   * @param label String label for node
   * @return The node object
   */
    public abstract Node createNode( Object id, String label) ;

  /**
   * Creates and returns a Node object that wraps
   * the underlying object identified by supplied id
   * The underlying object may not have an attributes over
   * and above a node id and node image.
   *
   * @param id Object The node identifier
   * @param image Image The node image
   * @return The node object
   */
    public abstract Node createNode( Object id, Image image) ;




  /**
   * Creates and returns a Node object that wraps
   * the underlying object having a specified node type
   * and label.
   * The underlying object may not have an attributes over
   * and above a node type and label.
   *
   * @param nodeType NodeType The node type object
   * @param label String The node label
   * @return Node The node object
   */
    public abstract Node createNode(NodeType nodeType, String label) ;


  /**
   * Creates and returns a Node object that wraps
   * the underlying object having a specified node type
   * and image.
   * The underlying object may not have an attributes over
   * and above a node type and image.
   *
   * @param nodeType NodeType The node type object
   * @param image Image The node image
   * @return The node object
   */
    public abstract Node createNode( NodeType nodeType, Image image) ;


  /**
   * Creates and returns a Node object representing the
   * underlying node identified by supplied id and having
   * a specified node type and label
   * The underlying object may not have an attributes over
   * and above a node id, node type and label.
   *
   * @param id Object The node identifier
   * @param nodeType NodeType The node type object
   * @param label String The node label
   * @return Node The node object
   */
    public abstract Node createNode( Object id, NodeType nodeType, String label) ;


  /**
   * Creates and returns a Node object representing the
   * underlying node identified by supplied id and having
   * a specified node type and image.
   * The underlying object may not have an attributes over
   * and above a node id, node type and image.
   *
   * @param id Object The node identifier
   * @param nodeType NodeType The node type object
   * @param image Image The node image
   * @return The node object
   */
    public abstract Node createNode( Object id, NodeType nodeType, Image image) ;


  /**
   * Deletes the specified link from the data store.
   * @param link Link The link to delete
   */
    public abstract void deleteLink(Link link);


  /**
   * Deletes the specified node from the data store.
   * @param node Node The node to be deleted
   */
    public abstract void deleteNode(Node node);


  /**
   * Creates a node type object.  
   * The underlying object may not have an attributes over
   * and above a node type id.
   *
   * @return The node type object
   */
    public abstract NodeType createNodeType() ;

  /**
   * Creates a node type object that wraps the underlying 
   * object identified by supplied nodeTypeId.
   * The underlying object may not have an attributes over
   * and above a node type id.
   *
   * @param nodeTypeId Object A unique identifier for the node type
   * @return The nodetype object
   */
    public abstract NodeType createNodeType(Object nodeTypeId) ;


  /**
   * Creates a link between the given nodes.
   *
   * @param fromNode Node The 'from' node
   * @param toNode Node The 'to' node
   * @return Link The Link object
   */
    public abstract Link createLink(Node fromNode, Node toNode);



  /**
   * Creates a link between the given nodes.
   *
   * @param fromNode Node The 'from' node
   * @param toNode Node The 'to' node
   * @param linkType LinkType The link type
   * @return Link The Link object
   */
    public abstract Link createLink(Node fromNode, Node toNode, LinkType linkType);

  /**
   * Creates a link between the given nodes having the given label.
   *
   * @param fromNode Node The 'from' node
   * @param toNode Node The 'to' node
   * @param label String The label for the link
   * @return The link object
   */
    public abstract Link createLink(Node fromNode, Node toNode, String label);

  /**
   * Creates and returns a Link object between the given nodes of 
   * the given link type having the given label.
   *
   * @param fromNode Node The 'from' node
   * @param toNode Node The 'to' node
   * @param linkType LinkType The link type
   * @param label String The label for the link
   * @return Link The Link object
   */
    public abstract Link createLink(Node fromNode, Node toNode, LinkType linkType,
                           String label);


    // Link type methods

  /**
   * Creates and returns a LinkType object.
   *
   * @return The linktype object
   */
    public abstract LinkType createLinkType( ) ;


  /**
   * Creates a link type object that wraps the underlying 
   * object identified by supplied id.
   * The underlying object may not have an attributes over
   * and above a link type id.
   *
   * @param id Object A unique identifier for the link type
   * @return The linktype object
   */
    public abstract LinkType createLinkType(Object id) ;


  /**
   * Creates a link type as a "child" of a given link type.
   *
   * @param parent LinkType The parent link type
   * @return The linktype object
   */
    public abstract LinkType createLinkType(LinkType parent) ;


  /**
   * Creates a link type object representing the underlying
   * object having a specified link type label.
   *
   * @param label String The label for the link type
   * @return The linktype object
   */
    public abstract LinkType createLinkType( String label) ;


  /**
   * Creates a link type object   that wraps the underlying 
   * object identified by supplied id and having a specified 
   * link type label.
   * The underlying object may not have an attributes over
   * and above a link type id and link type label.
   *
   * @param id Object A unique identifier for the link type
   * @param label String The label for the link type
   * @return The linktype object
   */
    public abstract LinkType createLinkType(Object id, String label) ;


  /**
   * Creates a link type object representing a underlying object 
   * having a specified link type and label.
   *
   * @param parent LinkType The parent link type
   * @param label String The label for the link type
   * @return The linktype object
   */
    public abstract LinkType createLinkType(LinkType parent, String label) ;


  /**
   * Creates a link type object that wraps the underlying 
   * object identified by supplied id and having a specified
   * link type label and a parent link type.
   * The underlying object may not have an attributes over
   * and above a link type id, a parent link type and a link label.
   *
   * @param id Object A unique identifier for the link type
   * @param parent LinkType The parent link type
   * @param label String The label for the link
   * @return The linktype object
   */
    public abstract LinkType createLinkType(Object id, LinkType parent, String label) ;


  /**
   * Get a node attribute.
   * 
   */
    public abstract VizAttributes getAttribute(Node n);

  /**
   * Get a nodetype attribute.
   * 
   */
    public abstract VizAttributes getAttribute(NodeType nt);
		    
  /**
   * Get a Link attribute.
   */
    public abstract VizAttributes getAttribute(Link l);
	
  /**
   * Get a Link Type attribute.
   */
	    public abstract VizAttributes getAttribute(LinkType lt);

    /**
     * This method will locate every node in the tree which matches
     * the text string. The search result is an array of Nodes which match
     * or an array of Ids which match
     *
     * @param searchText String String which will be used in the search
     *
     * @return Object[] Returns an array of Nodes or Ids, whichever this class
     *                supports
     */
    public abstract Object[] searchForLabel(String searchText);

  /**
   * this function will locate the node with the given id
   *
   * @param nodeId Object Id of the node to be located   
   * 
   * @return Node Returns a node object corresponding to the specified id.
   *                Null if node was not found or if the node id was null
   */   
    public abstract Node getNodeById(Object nodeId);


  /**
   * this function will locate the node type with the given id
   *
   * @param nodeTypeId Object Id of the node type to be located
   * 
   * @return NodeType Returns a node type object corresponding to the specified
   *                  id. Null if node type was not found or id was null
   */
    public abstract NodeType getNodeType(Object nodeTypeId);


  /**
   * this function will locate the link type with the given id
   *
   * @param linkTypeId Object Id of the link type to be located
   * 
   * @return LinkType Returns a link type object corresponding to the specified
   *                  id. Null if link type was not found or id was null
   */
    public abstract LinkType getLinkType(Object linkTypeId);

    /**
     * Exposes helpers that walk the nodes loaded by setRoot.
     */
    public abstract TopologyDataSourceUtil getTopologyDataSourceUtil() ;
    

    
    /* Inner class that will aid in retrieving various data
       information from the datastore*/
    public abstract class TopologyDataSourceUtil  {
	
	/**
	 * Package-private, so only classes in this package can subclass this helper.
	 */
	TopologyDataSourceUtil() {};
	
	/**
	 * Loads a datastore with nodes specified by the root and depth
	 */
	public abstract void loadNodes();
	
	
	/**
	 * Retrieves an enumeration over the nodes of the datastore
	 *
	 * @return Enumeration Contains nodes from the datastore
	 */
	public abstract Enumeration getNodeEnumeration();
	
	
	/**
	 * Retrieves an enumeration over the child nodes. Only
	 * child nodes for links of the "linkName" are enumerated
	 * Note: This call retrieves child nodes from nodes loaded in the
	 * setRoot() call
	 *
	 * @param node Node Parent node that owns child nodes reference by
	 *                  the "linkName"
	 * @return Enumeration Enumeration of the child nodes
	 */
	public abstract Enumeration getNodeLinkEnumeration(Node node);
	
	
	/**
	 * Retrieves an enumeration over the child nodes. Only
	 * child nodes for links of the "linkName" are enumerated.
	 * Note: This call retrieves child nodes from nodes loaded in the
	 * setRoot() call
	 *
	 * @param linkTypeId Hashtable Hashtable of Hashtable's of
	 *                             link names-> child nodes
	 * @return Enumeration Contains child nodes of the parent node
	 *                     reference by the "linkName"
	 */
    	public abstract Enumeration getNodeLinkEnumeration(Hashtable linkTypeId);
	

	/**
	 * Retrieves the nodes at the specified level. Level 0 is the root,
	 * level 1 is all children of the root, level 2 is the children of the
	 * level 1 children, etc.
	 *
	 * @param level int The level to populate. 
	 * @return Vector Contains the nodes of the specified level
	 */
    public abstract Vector getNodesInLevel(int level);	

    
	/**
	 * Retrieves the nodes at the specified level. Level 0 is the root,
	 * level 1 is all children of the root, level 2 is the children of the
	 * level 1 children, etc.
	 *
	 * @return Vector Contains the nodes of the specified level
	 */
    public abstract Vector getNodesInLevel(Node root, int level);
}

}
