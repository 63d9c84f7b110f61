package melrirel.gui.view;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import melrirel.engine.Card;

/**
 * Loads every image the views draw from one folder: table.png, back.png, one file per card named
 * after Card.toString() (such as As.png or Td.png) and the four arrow icons. All files are read in
 * the constructor, so a missing folder or file fails there rather than while painting.
 */
public class ImageLib {

  private static final String RANKS = "23456789TJQKA";
  private static final String SUITS = "cdhs";
  private static final String EXTENSION = ".png";

  private final BufferedImage tableImage;
  private final BufferedImage cardBack;
  private final Map<String, BufferedImage> cardImages = new HashMap<String, BufferedImage>();
  private final Icon leftDoubleArrowIcon;
  private final Icon leftArrowIcon;
  private final Icon rightArrowIcon;
  private final Icon rightDoubleArrowIcon;

  /**
   * The folder is taken relative to the working directory unless it is absolute.
   */
  public ImageLib(String folder) throws IOException {
    this.tableImage = read(folder, "table");
    this.cardBack = read(folder, "back");
    for (char rank : RANKS.toCharArray()) {
      for (char suit : SUITS.toCharArray()) {
        String name = "" + rank + suit;
        this.cardImages.put(name, read(folder, name));
      }
    }
    this.leftDoubleArrowIcon = new ImageIcon(read(folder, "left_double_arrow"));
    this.leftArrowIcon = new ImageIcon(read(folder, "left_arrow"));
    this.rightArrowIcon = new ImageIcon(read(folder, "right_arrow"));
    this.rightDoubleArrowIcon = new ImageIcon(read(folder, "right_double_arrow"));
  }

  private static BufferedImage read(String folder, String name) throws IOException {
    File file = new File(folder, name + EXTENSION);
    BufferedImage image = ImageIO.read(file);
    // ImageIO.read gives null rather than throwing when no reader understands the file.
    if (image == null) {
      throw new IOException("Not a readable image: " + file.getPath());
    }
    return image;
  }

  public BufferedImage getTableImage() {
    return this.tableImage;
  }

  public BufferedImage getCardImage(Card card) {
    return this.cardImages.get(card.toString());
  }

  public BufferedImage getCardBack() {
    return this.cardBack;
  }

  public Icon getLeftDoubleArrowIcon() {
    return this.leftDoubleArrowIcon;
  }

  public Icon getLeftArrowIcon() {
    return this.leftArrowIcon;
  }

  public Icon getRightArrowIcon() {
    return this.rightArrowIcon;
  }

  public Icon getRightDoubleArrowIcon() {
    return this.rightDoubleArrowIcon;
  }
}
