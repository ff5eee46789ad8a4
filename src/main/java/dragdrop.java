import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import pqrcode.Decoder;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * <p>
 * Title: dragdrop
 * </p>
 *
 * <p>
 * Description: QRC demonstrator with drag and drop features
 * </p>
 */

public class dragdrop extends PApplet {
  DropTarget dt;

  Decoder decoder;
  String statusMsg;
  String statusMsg2;
  String statusMsg3;
  PFont myFont;

  PImage img;

  /**
   * Fields are set up here, before setup() runs, so draw() never sees a null message or font.
   */
  public dragdrop() {
    initFields();
  }



  public void setup() {
    size(400, 400); // make main window 400x400 pixels
    background(0); // set background to black
    img = new PImage(width, height); // allocate some drawing memory
    frame.setResizable(true);
    decoder = new Decoder(this); // external class for decoding image

  }

  public void draw() {
    background(0);
    frame.setTitle("QRC reader"); // make the title of the program QRC reader in
                                  // the window

    // set fonts for text
    fill(255);
    textFont(myFont);
    text(statusMsg3, 35, 275); // write text into main window 3rd status message
                               // is printed now in the right colour and on the
                               // background

    // draw corner marks
    stroke(255); // white brushes
    line(50, 30, 50, 60);
    line(50, 30, 70, 30);
    line(170, 30, 190, 30);
    line(190, 30, 190, 60);

    line(50, 140, 50, 170);
    line(50, 170, 70, 170);
    line(170, 170, 190, 170);
    line(190, 170, 190, 140);

    // The image is scaled into 120x120 at (60,40), 10 pixels inside the corner marks spanning
    // 50..190 by 30..170.
    image(img, 60, 40, 120, 120);
    text(statusMsg2, 55, 100); // write text into main window 2nd status message
                               // is printed now in the right colour and on the
                               // background

    fill(100, 0, 255);
    noStroke();

    textFont(myFont);
    text(statusMsg,
         55,
         200, width - 100, height); // write status message 1 into the main
                                    // window, boxed to keep it off the border

  }

  public void decoderEvent(Decoder decoder) { // event from decoder
                                              // this happens when the decoding
                                              // is complete

    statusMsg = decoder.getDecodedString(); // get the decoded string from
                                            // decoder class
  }

  public static void main(String _args[]) {
    PApplet.main(new String[] { dragdrop.class.getName() });
  }

  private final void initFields() {

    // draw() prints this from the first frame, so it must be non-null until decoderEvent replaces
    // it.
    statusMsg = " "; // string is empty at start but does the trick
    statusMsg2 = "Drop Image Here"; // shown inside the QR window until an
                                    // image is dropped
    statusMsg3 = "QR Code image type must be a png or jpeg"; // paint the
                                                             // statusmessage 3

    myFont = createFont(PFont.list()[35],
                        14); // take a font from the system font list;
                             // on another machine this will be a
                             // different font
                             // but as long as we are
                             // testing/developing font choice doesnt matter

    dt = new DropTarget(this, new DropTargetListener() { // code for event after file drop !

      // Copy is accepted on enter and over whatever is dragged, so the cursor always shows a drop
      // as allowed.
      public final void dragEnter(DropTargetDragEvent dtde) {
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
      }

      public final void dragExit(DropTargetEvent dte) { }

      public final void dragOver(DropTargetDragEvent dtde) {
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
      }

      public final void dropActionChanged(DropTargetDragEvent dtde) { }

      public final void drop(DropTargetDropEvent dtde) {

        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable trans = dtde.getTransferable();

        DataFlavor[] flavors = trans.getTransferDataFlavors();
        // Every offered flavor is tried; a failure in one is printed and the loop goes on with the
        // next.
        for (int i = 0; i < flavors.length; i++) {
          try {

            Object o = trans.getTransferData(flavors[i]);
            // Only a List is handled, and within it only File entries; any other transfer data is
            // ignored.
            if (o instanceof java.util.List) {
              List list = (List) o;
              for (int i2 = 0; i2 < list.size(); i2++) {
                Object value = list.get(i2);
                if (value instanceof java.io.File) {
                  String sPath = ( (File) value).getPath();
                  // The check matches ".jp" or ".pn" anywhere in the path, so .jpg, .jpeg and .png
                  // pass; it is case-sensitive.
                  if (sPath.lastIndexOf(".jp") != -1 ||
                      sPath.lastIndexOf(".pn") != -1) {
                    PImage loaded = loadImage(sPath);
                    if (loaded == null || loaded.width == -1) {
                      continue; // no readable image: loadImage has printed why, the window stays
                    }
                    img = loaded;
                    decoder.decodeImage(img);
                     // Clearing the help text keeps it from being drawn over the loaded image.
                     statusMsg2 = ""; // delete statusmessage 2 (an image is
                                     // loaded so this is not needed anymore)
                    statusMsg3 = ""; // delete statusmessage 3 (this helptext is
                                     // not needed anymore)
                  } else {
                    println("wrong filetype!" +
                            " jpg supported"); // report unsupported file type
                  }
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        dtde.dropComplete(true); // tell the drag source that the drop is done
      }
    }
    );
  }
}
