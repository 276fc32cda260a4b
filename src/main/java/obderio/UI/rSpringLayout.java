/*
 * Wraps SpringLayout so components can be tied edge to edge by naming sides with the SIDE enum
 * instead of SpringLayout's compass constants. Each horizontal or vertical call turns into a
 * single putConstraint. The combined calls run the horizontal call and then the vertical one, and
 * the static forms do the same on any SpringLayout passed in.
 */
package obderio.UI;

import java.awt.Component;

import javax.swing.SpringLayout;

public class rSpringLayout extends SpringLayout {

  // *************************************
  // statics
  // *************************************

  public enum SIDE {LEFT, RIGHT, TOP, BOTTOM}

  // ***************************************************
  // methods
  // ***************************************************

  public void setConstraints(Component child, SIDE fromH, Component relH, SIDE toH, int leftPad, Component relV, SIDE fromV, SIDE toV, int topPad) {
    setConstraintsH(child, fromH, relH, toH, leftPad);
    setConstraintsV(child, fromV, relV, toV, topPad);
  }

  /**
   * LEFT maps to WEST and any other side to EAST, so setConstraintsH(b, LEFT, a, RIGHT, 5) puts
   * b's west edge 5 pixels right of a's east edge.
   */
  public void setConstraintsH(Component child, SIDE from, Component rel, SIDE to, int pad) {
    putConstraint((from == SIDE.LEFT ? SpringLayout.WEST : SpringLayout.EAST), child, pad,
            (to == SIDE.LEFT ? SpringLayout.WEST : SpringLayout.EAST), rel);
  }

  /**
   * TOP maps to NORTH and any other side to SOUTH, and the child edge is the related edge plus
   * pad, so a negative pad moves it up.
   */
  public void setConstraintsV(Component child, SIDE from, Component rel, SIDE to, int pad) {
    putConstraint((from == SIDE.TOP ? SpringLayout.NORTH : SpringLayout.SOUTH), child, pad,
            (to == SIDE.TOP ? SpringLayout.NORTH : SpringLayout.SOUTH), rel);
  }

  /**
   * Pins each edge of c to the same edge of p plus its offset, so east and south insets need
   * negative values: fill(c, p, 4, 4, -4, -4) leaves a 4-pixel margin on every side.
   */
  public void fill(Component c, Component p, int w, int n, int e, int s) {
    putConstraint(SpringLayout.WEST, c, w, SpringLayout.WEST, p);
    putConstraint(SpringLayout.EAST, c, e, SpringLayout.EAST, p);
    putConstraint(SpringLayout.NORTH, c, n, SpringLayout.NORTH, p);
    putConstraint(SpringLayout.SOUTH, c, s, SpringLayout.SOUTH, p);
  }

  static public void setConstraints(SpringLayout l, Component child, SIDE fromH, Component relH, SIDE toH, int leftPad, Component relV, SIDE fromV, SIDE toV,
                                    int topPad) {
    setConstraintsH(l, child, fromH, relH, toH, leftPad);
    setConstraintsV(l, child, fromV, relV, toV, topPad);
  }

  static public void setConstraintsH(SpringLayout l, Component child, SIDE from, Component rel, SIDE to, int pad) {
    l.putConstraint((from == SIDE.LEFT ? SpringLayout.WEST : SpringLayout.EAST), child, pad,
            (to == SIDE.LEFT ? SpringLayout.WEST : SpringLayout.EAST), rel);
  }

  static public void setConstraintsV(SpringLayout l, Component child, SIDE from, Component rel, SIDE to, int pad) {
    l.putConstraint((from == SIDE.TOP ? SpringLayout.NORTH : SpringLayout.SOUTH), child, pad,
            (to == SIDE.TOP ? SpringLayout.NORTH : SpringLayout.SOUTH), rel);
  }


}
