/*
 * Builds a small two-level network in a DefaultDataSource and shows it in an AWT frame. The
 * network is drawn on an AnimateTopology canvas, with a navigator thumbnail placed to the right of
 * it. The first command-line argument chooses the layout: "flow" or "elliptical" installs that
 * layout manager on the canvas' TopologyDesc, and any other value leaves the canvas with the
 * layout it was built with. The navigator is registered to receive the canvas' redraws. The first
 * redraw is requested after the frame is sized and shown.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.AnimateTopology;
import oracle.viz.topview.NavigateTopologyComponent;
import oracle.viz.topview.TopologyComponent;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.layout.EllipticalLayout;
import oracle.viz.topview.layout.FlowLayout;
import oracle.viz.topview.types.TopologyDesc;

/**
 * Shows a small network in an animated topology canvas with a navigator beside it.
 * Left click on a node opens or closes it, right click makes it the root.
 * Run: java -cp target/classes examples/TopologyExample.java [hierarchical|flow|elliptical]
 */
public class TopologyExample {
    public static void main(String[] args) {
        // With no argument the name "hierarchical" is used, which matches neither branch below.
        String layout = (args.length > 0) ? args[0] : "hierarchical";

        DefaultDataSource ds = new DefaultDataSource();
        NodeType routerType = ds.createNodeType("router");
        NodeType hostType = ds.createNodeType("host");
        Node core = ds.createNode("core", routerType, "core");
        Node east = ds.createNode("east", routerType, "east");
        Node west = ds.createNode("west", routerType, "west");
        // Five hosts with ids host0 to host4; east gets two of them and west gets three.
        Node[] hosts = new Node[5];
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = ds.createNode("host" + i, hostType, "host " + i);
        }
        ds.createLink(core, east, "10G");
        ds.createLink(core, west, "10G");
        ds.createLink(east, hosts[0], "eth0");
        ds.createLink(east, hosts[1], "eth1");
        ds.createLink(west, hosts[2], "eth0");
        ds.createLink(west, hosts[3], "eth1");
        // This last link is the only one created without a label.
        ds.createLink(west, hosts[4]);
        ds.setRoot(core);
        // Depth 1 shows the root and the nodes one link from it, here core, east and west; the
        // hosts appear once their router is opened by a click.
        ds.setDepth(1);

        AnimateTopology topology = new AnimateTopology(ds);
        TopologyDesc desc = topology.getTopologyDesc();
        if (layout.equals("flow")) {
            desc.setLayoutManager(new FlowLayout(desc));
        } else if (layout.equals("elliptical")) {
            // The layout's own descriptor comes from getLayoutDesc and must be cast to set
            // auto-adjusting radii, before the layout is installed.
            EllipticalLayout elliptical = new EllipticalLayout(desc);
            ((EllipticalLayout.EllipticalLayoutDesc) elliptical.getLayoutDesc()).setAutoAdjustRadii(true);
            desc.setLayoutManager(elliptical);
        }
        // The boolean switches each action on or off: left click toggles a node open or closed,
        // and the focus action is turned off.
        topology.setClickAction(TopologyComponent.GC_TOGGLE_CONTRACT_NODE, true);
        topology.setClickAction(TopologyComponent.GC_FOCUS_NODE, false);
        topology.setSize(600, 400);

        // A 200x150 thumbnail split into a 4-by-3 grid of slots, which views this canvas.
        NavigateTopologyComponent navigator = new NavigateTopologyComponent(200, 150, 4, 3, topology);
        // Once registered, the canvas passes its redraws on to the navigator, so the thumbnail and
        // its pan box follow the canvas.
        topology.addObjectRefreshDuringRedraw(navigator);

        Frame frame = new Frame("Topology example");
        frame.add(topology, BorderLayout.CENTER);
        frame.add(navigator, BorderLayout.EAST);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole program.
                System.exit(0);
            }
        });
        frame.setSize(820, 440);
        frame.setVisible(true);
        topology.redraw();
    }
}
