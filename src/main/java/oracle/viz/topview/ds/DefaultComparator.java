/*
 * Orders nodes by the Integer each one holds under the timestamp key, so nodes with lower stamps
 * sort first.
 */
package oracle.viz.topview.ds;

import java.util.Comparator;

import oracle.viz.nodenet.Node;

/**
 * Default Node Comparator 
 *
 */
public class DefaultComparator implements Comparator {

    public int compare(Object o1, Object o2) {
	Node n1 = (Node) o1;
	Node n2 = (Node) o2;
	// Each node must carry an Integer under that key, or the cast fails; t1=3 and t2=7 return -4,
	// placing n1 first.
	int t1 = ((Integer)n1.getAttribute(DefaultDataSource.TIMESTAMP_KEY)).intValue();
	int t2 = ((Integer)n2.getAttribute(DefaultDataSource.TIMESTAMP_KEY)).intValue();
	return (t1-t2);
    }

    public boolean equals(Object o1, Object o2) {
	Node n1 = (Node) o1;
	Node n2 = (Node) o2;
	int t1 = ((Integer)n1.getAttribute(DefaultDataSource.TIMESTAMP_KEY)).intValue();
	int t2 = ((Integer)n2.getAttribute(DefaultDataSource.TIMESTAMP_KEY)).intValue();
	if (t1 == t2) return true;
	return false;

    }    
}
