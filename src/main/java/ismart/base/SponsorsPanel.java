/*
 * Shows a titled grey panel that can hold sponsor images in numbered slots and opens a slot's link
 * in a web page when the user clicks on that slot. Each image is read from its URL on a new
 * thread. That thread then creates the slot panel, places it at mX, mY inside basePanel and
 * appends the link. The mouse listener finds the clicked slot by its bounds and opens the link
 * stored at the same index.
 */
package ismart.base;

import ismart.app.App;
import ismart.app.StatFunc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import obderio.db;
import obderio.gui;

public class SponsorsPanel extends
        JPanel
{
    private static final long serialVersionUID = 1510756979011697676L;

    public static int SIZE_STANDARD = 1;
    public static int SIZE_SECOND = 2;
    /**
     * The slot array is sized from this value when the panel is constructed, so changing it later
     * does not resize existing panels. Every slot number passed in must be less than it.
     */
    public static int noSponsorer = 1;
    /**
     * The position where each new sponsor slot is placed inside basePanel.
     */
    int mX, mY;
    JPanel basePanel;
    JPanel[] sponsorPanels;
    public JButton mManual;
    List<BufferedImage> sponsorImages;
    List<String> sponsorLinks;
    Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    public SponsorsPanel(int x, int y)
    {
        setLocation(x, y);
        // Sizes go through App.scale, so the panel and the title font scale together.
        setSize(App.scale(350), App.scale(25));
        setLayout(null);
        TitledBorder bord = BorderFactory.createTitledBorder("Manual flyttas till under versionsmenyn");
        bord.setTitleFont(new Font("Verdana", Font.BOLD | Font.ITALIC, App.scale(14)));
        // basePanel fills the whole panel starting at (0, 0), so its child bounds are in the same
        // coordinates as this panel's mouse events.
        basePanel = gui.makeJPanel(0, 0, getWidth(), getHeight(), bord, this, 'n');
        basePanel.setBackground(Color.lightGray);
        sponsorPanels = new JPanel[noSponsorer];
        sponsorImages = new ArrayList<>();
        sponsorLinks = new ArrayList<>();
        this.addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The point is in this panel's coordinates, and it matches the slot bounds only
                // because basePanel sits at the origin.
                Point pt = e.getPoint();
                String s = "";
                for(int i = 0; i < sponsorPanels.length; i++)
                {
                    // slots whose image has not been loaded yet are skipped
                    if(sponsorPanels[i] != null && sponsorPanels[i].getBounds().contains(pt))
                    {
                        s = sponsorLinks.get(i);
                        break;
                    }
                }
                // A click outside every loaded slot leaves s empty, so nothing is opened.
                if(s.length() > 0)
                {
                    StatFunc.openWebpage(s);
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {

            }

            @Override
            public void mouseReleased(MouseEvent e)
            {

            }

            @Override
            public void mouseEntered(MouseEvent e)
            {

            }

            @Override
            public void mouseExited(MouseEvent e)
            {

            }
        });
    }

    // loads a sponsor image in the background and adds it with its link
    private void constructSponsor(int no, int size, String imageStr, String xLink)
    {
        // The network read runs off the caller's thread so that a slow image host does not block
        // the caller.
        Thread t = new Thread(() ->
        {

            BufferedImage image = null;
            try
            {
                image = ImageIO.read(new URL(imageStr));
                int w = image.getWidth();
                int h = image.getHeight();
                sponsorLinks.add(xLink);
                sponsorPanels[no] = new JPanel();
                // The slot takes the image's own pixel size, not a scaled one.
                sponsorPanels[no].setSize(w, h);
                sponsorPanels[no].setLocation(mX, mY);
                sponsorPanels[no].setLayout(new BorderLayout());
                sponsorPanels[no].add(new JLabel(new ImageIcon(image)));
                sponsorPanels[no].updateUI();
                basePanel.add(sponsorPanels[no]);
                // Refreshes the container so that the newly added slot is displayed.
                basePanel.updateUI();
            } catch(IOException e)
            {
                // If the read fails, the slot stays null and no link is added, so clicks skip that
                // slot.
                db.message("CATCH " + e.toString());
            }
        });
        t.start();
    }
}
