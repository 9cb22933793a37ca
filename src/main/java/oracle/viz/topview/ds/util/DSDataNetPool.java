/*
 * Holds process-wide lookup tables for each provider key, and a presentation context for each
 * client, in static maps. Each provider key maps to an array of three tables: node ids, node types
 * and link types. Whichever of the three synchronized getters runs first for a key creates all
 * three tables together, so the other getters then find them. Client contexts are created lazily
 * from a data source and reused on later calls with the same client id.
 */
package oracle.viz.topview.ds.util;

import java.util.Hashtable;

import oracle.viz.topview.ds.TopologyDataSource;

public class DSDataNetPool 
{
	/**
	 * Maps a provider key to a Hashtable array of length three; the index picks which table a
	 * getter returns.
	 */
	static Hashtable dataNetPool = new Hashtable ();
	static boolean debugFlag = false;
	
	public static synchronized Hashtable getNodeHT (Object providerClass) 
	{
		// A null key returns null before reaching Hashtable, whose get throws NullPointerException
		// on a null key.
		if (providerClass == null) return null;
		
		if (dataNetPool.get (providerClass) != null) 
		{
			return ((Hashtable []) (dataNetPool.get (providerClass)))[0]; // NodeId HashTable
		}
		else 
		{
			// On the first request for this provider, all three tables are built and stored, so
			// the other two getters reuse them rather than replacing the array.
			Hashtable [] ht = new Hashtable [3];
			ht [0] = new Hashtable (); 
			ht [1] = new Hashtable (); 
			ht [2] = new Hashtable (); 
			dataNetPool.put (providerClass, ht);
			return ((Hashtable []) (dataNetPool.get (providerClass)))[0]; // NodeId HashTable
		}
	}
	
	public static synchronized Hashtable getNodeTypeHT (Object providerClass) 
	{
		if (providerClass == null) return null;

		if (dataNetPool.get (providerClass) != null) 
		{
			return ((Hashtable []) (dataNetPool.get (providerClass)))[1]; // NodeType HashTable
		}
		else 
		{
			Hashtable [] ht = new Hashtable [3];
			ht [0] = new Hashtable (); 
			ht [1] = new Hashtable (); 
			ht [2] = new Hashtable (); 
			dataNetPool.put (providerClass, ht);
			return ((Hashtable []) (dataNetPool.get (providerClass)))[1]; // NodeType HashTable
		}
	}
	
	public static synchronized Hashtable getLinkTypeHT (Object providerClass) 
	{
		if (providerClass == null) return null;

		if (dataNetPool.get (providerClass) != null) 
		{
			return ((Hashtable []) (dataNetPool.get (providerClass)))[2]; // LinkType HashTable
		}
		else 
		{
			Hashtable [] ht = new Hashtable [3];
			ht [0] = new Hashtable (); 
			ht [1] = new Hashtable (); 
			ht [2] = new Hashtable (); 
			dataNetPool.put (providerClass, ht);
			return ((Hashtable []) (dataNetPool.get (providerClass)))[2]; // LinkType HashTable
		}
	}
	
	
	/**
	 * Maps a client id to its PresentationContext; PresentationContext label lookups walk every
	 * value in this map.
	 */
	public static Hashtable clientPresMap = new Hashtable ();
	
	/**
	 * Returns the stored context for cId, or creates one from ds and stores it. ds is used only on
	 * that first call, so later calls with another source still get the first context.
	 */
	public static PresentationContext getPresentationContext (Object cId, TopologyDataSource ds)
	{
		PresentationContext presCtx = (PresentationContext) clientPresMap.get (cId);
		
		if (presCtx == null)
		{
			presCtx = new PresentationContext (ds);
			clientPresMap.put (cId, presCtx);
		}
		return presCtx;
	}
}
