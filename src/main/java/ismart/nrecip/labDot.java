/*
 * Records the click rectangle, date, value and pseudo row of a lab point, so mouse clicks on the
 * summary plots can be matched to that point.
 */
package ismart.nrecip;

import java.awt.Rectangle;

class labDot {
  // This class is used to sotre info about all lab-points in the summary plots
  Rectangle r; // rectangle that can be used to find mouse-click
  int date; // refdate for the lab-point
  int val; // Value of the lab-point
  int pRow; // pseudoRow

  public labDot(Rectangle myR, int myDate, int myVal, int myProw) {
    r = myR;
    date = myDate;
    val = myVal;
    pRow = myProw;
  }

}
