/*
 * Holds one client's visual attributes for nodes, node types, links, link types and link groups,
 * each kept in its own table of VizAttributes. The lazy viz getters create and store an entry on
 * first use. For every kind except link groups, they also look for a label in any registered
 * client context and write it into the descriptor that Topology returns for the data source.
 * Because those lookups walk DSDataNetPool.clientPresMap, a label set by one client can reach
 * another. Default descriptors and the default expand setting come from the data source once, when
 * the context is built.
 */
package oracle.viz.topview.ds.util;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkGroup;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.ds.VizAttributes;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeDesc;

public class PresentationContext
{
	final static String VIZATTRIBUTE = "viz$attribute";

	NodeDesc nD = null;
	LinkDesc lD = null;
	boolean nexpandFlag = false;
	TopologyDataSource ds = null;

	/**
	 * Each table uses its own key: node types by data type id, nodes by data id, link types by
	 * link type id, link groups by group id, and links by the Link object itself.
	 */
	Hashtable nodeTypesDesc = new Hashtable ();
	Hashtable linkTypesDesc = new Hashtable ();
	Hashtable linkGroupsDesc = new Hashtable ();
	Hashtable nodesDesc = new Hashtable ();
	Hashtable linksDesc = new Hashtable ();

	/**
	 * True only when this context already has an entry under nId; no entry is created.
	 */
	public boolean hasVizNodeAttr (Object nId) 
	{
		if (nodesDesc.get (nId) != null) return true;
		return false;
	}

	/**
	 * linksDesc is keyed by Link objects, so lId matches only when it is an equal Link.
	 */
	public boolean hasVizLinkAttr (Object lId) 
	{
		if (linksDesc.get (lId) != null) return true;
		return false;
	}

	/**
	 * Package-private, so contexts are made through DSDataNetPool.getPresentationContext;
	 * nexpandFlag later seeds showChildren of each new node entry.
	 */
	PresentationContext (TopologyDataSource ds) {
		nD = ds.getDefaultNodeDesc ();
		lD = ds.getDefaultLinkDesc ();
		nexpandFlag = ds.getDefaultExpandNode ();
		this.ds = ds;
	}

	public NodeDesc getDefaultNodeDesc () {
		return nD;
	}

	public LinkDesc getDefaultLinkDesc () {
		return lD;
	}

	/**
	 * Looks only in this context's own entry; returns null when there is no entry, no descriptor,
	 * or no label.
	 */
	public String getLabel (NodeType nt) 
	{
	    if (nodeTypesDesc.containsKey (nt.getDataTypeId ())) 
	    {
		VizAttributes vz = (VizAttributes) nodeTypesDesc.get (nt.getDataTypeId ());
		if (vz.nodeD == null) return null;
		return (String) vz.nodeD.getNodeContent (ContentType.LABEL);
	    }
	    return null;
	}

	public String getLabel (Node n) 
	{
	    if (nodesDesc.containsKey (n.getDataId ())) 
	    {
		VizAttributes vz = (VizAttributes) nodesDesc.get (n.getDataId ());
		if (vz.nodeD == null) return null;
		return (String) vz.nodeD.getNodeContent (ContentType.LABEL);
	    }
	    return null;
	}

	public String getLabel (LinkType lt) 
	{
	    if (linkTypesDesc.containsKey (lt.getLinkTypeId ())) 
	    {
		VizAttributes vz = (VizAttributes) linkTypesDesc.get (lt.getLinkTypeId ());
		if (vz.linkD == null) return null;
		return (String) vz.linkD.getLinkAttribute (LinkAttribute.LABEL);
	    }
	    return null;
	}

	public String getLabel (Link l) 
	{
	    if (linksDesc.containsKey (l)) 
	    {
		VizAttributes vz = (VizAttributes) linksDesc.get (l);
		if (vz.linkD == null) return null;
		return (String) vz.linkD.getLinkAttribute (LinkAttribute.LABEL);
	    }
	    return null;
	}

	/**
	 * Asks each registered context in the order the Hashtable enumerates them and returns the
	 * first non-null label. That order is unspecified, so when several clients hold different
	 * labels, which one wins is not fixed.
	 */
	String getNodeTypeLabel (NodeType nt) 
	{
		for (Enumeration e = DSDataNetPool.clientPresMap.keys ();e.hasMoreElements ();) 
		{
			PresentationContext p = (PresentationContext) DSDataNetPool.clientPresMap.get (e.nextElement ());
			
			if (p.getLabel (nt) != null) 
			{
				return p.getLabel (nt);
			}
		}
		return null;
	}

	String getNodeLabel (Node n) 
	{
		for (Enumeration e = DSDataNetPool.clientPresMap.keys ();e.hasMoreElements ();) 
		{
			PresentationContext p = (PresentationContext) DSDataNetPool.clientPresMap.get (e.nextElement ());
			
			if (p.getLabel (n) != null) 
			{
				return p.getLabel (n);
			}
		}
		return null;
	}

	String getLinkLabel (Link l) 
	{
		for (Enumeration e = DSDataNetPool.clientPresMap.keys (); e.hasMoreElements ();) 
		{
			PresentationContext p = (PresentationContext) DSDataNetPool.clientPresMap.get (e.nextElement ());
			
			if (p.getLabel (l) != null) 
			{
				return p.getLabel (l);
			}
		}
		return null;
	}

	String getLinkTypeLabel (LinkType lt) 
	{
		for (Enumeration e = DSDataNetPool.clientPresMap.keys ();e.hasMoreElements ();) 
		{
			PresentationContext p = (PresentationContext) DSDataNetPool.clientPresMap.get (e.nextElement ());
			
			if (p.getLabel (lt) != null) 
			{
				return p.getLabel (lt);
			}
		}
		return null;
	}


	/**
	 * The empty entry is stored before the label search, so this context's own entry, having no
	 * descriptor yet, yields no label in that search.
	 */
	public VizAttributes getNodeViz (NodeType nt) 
	{
		if (nt == null) return null;

		VizAttributes va = (VizAttributes) nodeTypesDesc.get (nt.getDataTypeId ());

		if (va == null) 
		{
			va = new VizAttributes ();

			setNodeViz (nt, va);

			if (getNodeTypeLabel (nt) != null) 
			{
				// A label found in another context is written into the descriptor
				// Topology.getNodeDesc gives for this type, not assigned to va directly.
				Topology.getNodeDesc (ds, ds.getDefaultNodeDesc (), nt).setNodeContent (ContentType.LABEL, getNodeTypeLabel (nt));
			}
		}
		return va;
	}

	public VizAttributes getNodeViz (Node n) 
	{
		if (n == null) return null;

		VizAttributes va = (VizAttributes) nodesDesc.get (n.getDataId ());

		if (va == null) 
		{
			va = new VizAttributes ();
			// New node entries start expanded or collapsed according to the data source's default
			// expand setting.
			va.showChildren = nexpandFlag;
			// Makes sure the node's type has an entry first; the returned value is not needed
			// here.
			getNodeViz (n.getType ());
			setNodeViz (n, va);

			if (getNodeLabel (n) != null) 
			{
				Topology.getNodeDesc (ds, ds.getDefaultNodeDesc (), n).setNodeContent (ContentType.LABEL, getNodeLabel (n));
			}
		}
		return va;
	}

	public VizAttributes getLinkViz (Link l) 
	{
		if (l == null) return null;
		
		// Looked up by the Link object, using its equals and hashCode, rather than by an id.
		VizAttributes va = (VizAttributes) linksDesc.get (l);
	
		if (va == null) 
		{
			va = new VizAttributes ();
	
			// The label is looked up before this context's own descriptor exists. Unlike nodes,
			// the label is set even when none is found, so a null label can be written.
			String label = getLinkLabel (l);
			setLinkViz (l, va);
			
			Topology.getLinkDesc (ds, ds.getDefaultLinkDesc (), l).setLinkAttribute (LinkAttribute.LABEL, label);
		}
		
		return va;
	}

	public VizAttributes getLinkViz (LinkType lt) 
	{
		if (lt == null) return null;

		VizAttributes va = (VizAttributes) linkTypesDesc.get (lt.getLinkTypeId ());

		if (va == null) 
		{
			va = new VizAttributes ();
			// As with links, the label is searched before this entry is stored and is written even
			// when null.
			String label = getLinkTypeLabel (lt);
			setLinkViz (lt, va);
			Topology.getLinkDesc (ds, ds.getDefaultLinkDesc (), lt).setLinkAttribute (LinkAttribute.LABEL, label);
		}

		return va;
	}

	public VizAttributes getLinkViz (LinkGroup lg) 
	{
		if (lg == null) return null;

		VizAttributes va = (VizAttributes) linkGroupsDesc.get (lg.getLinkGroupId ());

		if (va == null) 
		{
			va = new VizAttributes ();
			// Link groups get no label search; each new entry gets its own LinkDesc built from the
			// default link descriptor held since construction.
			va.linkD = new LinkDesc (lD);
			setLinkViz (lg, va);
		}

		return va;
	}


	public NodeDesc getNodeDesc (NodeType nt) 
	{
		// Read-only lookups never create entries and return null for an unknown key or an entry
		// without a descriptor; a null nt throws here when getDataTypeId is called.
		VizAttributes vz = (VizAttributes) nodeTypesDesc.get (nt.getDataTypeId ());

		if (vz == null) return null;

		return vz.nodeD;
	}

	public NodeDesc getNodeDesc (Node n) 
	{
		VizAttributes vz = (VizAttributes) nodesDesc.get (n.getDataId ());

		if (vz == null) return null;

		return vz.nodeD;
	}

	public LinkDesc getLinkDesc (Link l) 
	{
		// Hashtable.get throws NullPointerException on a null key, so l must be non-null.
		VizAttributes vz = (VizAttributes) linksDesc.get (l);

		if (vz == null) return null;

		return vz.linkD;
	}

	public LinkDesc getLinkDesc (LinkType lt) 
	{
		if (lt == null) return null;

		VizAttributes vz = (VizAttributes) linkTypesDesc.get (lt.getLinkTypeId ());

		if (vz == null) return null;

		return vz.linkD;
	}

	public LinkDesc getLinkDesc (LinkGroup lg) 
	{
		VizAttributes vz = (VizAttributes) linkGroupsDesc.get (lg.getLinkGroupId ());

		if (vz == null) return null;

		return vz.linkD;
	}

	/**
	 * Setters replace any entry under the same key; none of them searches for or copies a label.
	 */
	public void setNodeViz (Node n, VizAttributes vz) 
	{
		nodesDesc.put (n.getDataId (), vz);
	}

	public void setNodeViz (NodeType nt, VizAttributes vz) 
	{
		nodeTypesDesc.put (nt.getDataTypeId (), vz);
	}

	public void setLinkViz (LinkType lt, VizAttributes vz) 
	{
		linkTypesDesc.put (lt.getLinkTypeId (), vz);
	}

	public void setLinkViz (LinkGroup lg, VizAttributes vz) 
	{
		linkGroupsDesc.put (lg.getLinkGroupId (), vz);
	}

	public void setLinkViz (Link l, VizAttributes vz) 
	{
		linksDesc.put (l, vz);
	}

}
