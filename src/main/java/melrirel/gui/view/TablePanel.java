/*
 * Holds a snapshot of a two-player hand and paints it over a fixed table background image: player
 * names, stacks, current bets, pot, board cards, hole cards and one log line. drawEmpty and
 * drawNewHand reset that state, and drawAction then applies each engine action in turn, moving
 * chips between stacks, bets and pot before asking Swing to repaint. paintComponent redraws
 * everything from the fields, with the big blind always at the top and the small blind at the
 * bottom. drawAction tells the players apart by the names stored in drawNewHand, so a hand has to
 * be started with those names before its actions arrive.
 */
package melrirel.gui.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;

import melrirel.engine.Board;
import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Draws all elements of the Table, including:
 * - players names and stacks
 * - player hole cards
 * - community cards
 * - player bet and total pot size
 * - game log
 * 
 * Note that this class is quite dependent on the imagelib class for different rendering.
 */
public class TablePanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /*************
   * Constants *
   *************/
  private static final int X_BOARD = 107;
  /**
   * Board cards are drawn left to right from X_BOARD at this height, each one CARD_WIDTH further
   * right.
   */
  private static final int Y_BOARD = 150;
  private static final int CARD_WIDTH = 60;
  private static final int X_POT = 230;
  private static final int Y_POT = 147;
  private static final int X_PLAYER = 180;
  /**
   * The top seat (big blind) and the bottom seat (small blind) share X_PLAYER, and WIDTH_PLAYER is
   * the box their name and stack are centred in.
   */
  private static final int Y_PLAYER_TOP = 30;
  private static final int Y_PLAYER_BOT = 345;
  private static final int WIDTH_PLAYER = 150;
  private static final int Y_GAP_STACK = 20;
  /**
   * Top hole cards are right-aligned so that they end at this x, while bottom ones start at
   * X_HC_BOT. For example, two top cards start at 125 - 2 * 25 = 75.
   */
  private static final int X_HC_TOP = 125;
  private static final int Y_HC_TOP = 5;
  private static final int X_HC_BOT = 355;
  private static final int Y_HC_BOT = 298;
  /**
   * Hole cards step by 25 pixels instead of the board's 60.
   */
  private static final int HC_CARD_WIDTH = 25;
  private static final int X_LOG = 10;
  private static final int Y_LOG = 370;
  private static final int X_BET = 244;
  private static final int Y_BET_TOP = 95;
  private static final int Y_BET_BOT = 305;
  private static final Font FONT = new Font("Arial", Font.BOLD, 15);
  private static final Font LOG_FONT = new Font("Arial", Font.PLAIN, 11);
  private static final Font BET_FONT = new Font("Arial", Font.BOLD, 20);
  private static final Color FONT_COLOR = Color.white;
  private static final Color BET_FONT_COLOR = Color.yellow;
  private static final Color LOG_FONT_COLOR = Color.yellow;

  private final ImageLib imageLib;
  private BufferedImage tableImage;
  private Board board = null;
  private HoleCards holeCardsBB = null;
  private HoleCards holeCardsSB = null;
  /**
   * Holds only chips from finished betting rounds; chips still in front of a player stay in betSB
   * and betBB until a Deal moves them in.
   */
  private int pot = 0;
  private String playerNameBB = "-";
  private String playerNameSB = "-";
  private int stackBB = 0;
  private int stackSB = 0;
  private String log = "";
  private int betBB = 0;
  private int betSB = 0;
  /**
   * Choose between face-up cards and card backs. drawEmpty leaves these as they are, so they keep
   * the last hand's values.
   */
  private boolean showSB = true;
  private boolean showBB = true;

  public TablePanel(ImageLib imageLib) throws IOException {
    this.imageLib = imageLib;
    this.tableImage = this.imageLib.getTableImage();

    // This fixes the size of the panel
    Dimension fixedSize = new Dimension(tableImage.getWidth(), tableImage.getHeight());
    // Minimum and maximum size are pinned to the background image, so layouts that honour them
    // keep the fixed drawing coordinates lined up with the image.
    this.setMinimumSize(fixedSize);
    this.setMaximumSize(fixedSize);
  }

  /**
   * Clears the table to placeholders. Null hole cards and board, and zero pot and bets, make their
   * painters draw nothing.
   */
  public void drawEmpty() {
    this.playerNameSB = "-";
    this.playerNameBB = "-";
    this.stackSB = 0;
    this.stackBB = 0;
    this.betSB = 0;
    this.betBB = 0;
    this.holeCardsSB = null;
    this.holeCardsBB = null;
    this.pot = 0;
    this.board = null;
    this.log = "";
    this.repaint();
  }

  public void drawNewHand(String nameSB, String nameBB, int startingStackSB, int startingStackBB,
      int sb, int bb, HoleCards cardsSB, HoleCards cardsBB, boolean showSB, boolean showBB) {
    this.board = null;
    this.playerNameSB = nameSB;
    this.playerNameBB = nameBB;
    // Blinds leave the stacks at once and show as bets, while the pot starts empty. For example, a
    // start of 200 with a small blind of 1 gives stackSB 199 and betSB 1.
    this.stackSB = startingStackSB - sb;
    this.stackBB = startingStackBB - bb;
    this.betSB = sb;
    this.betBB = bb;
    this.holeCardsSB = cardsSB;
    this.holeCardsBB = cardsBB;
    this.pot = 0;
    this.log = "";
    this.showSB = showSB;
    this.showBB = showBB;
    this.repaint();
  }

  public void drawAction(Action action) {
    String name = action.getPlayer().getPlayerName();
    if (action instanceof Bet) {
      // A bet is taken to start from a zero bet, so the whole amount leaves the stack. For
      // example, betting 10 from stack 190 gives stack 180 and bet 10.
      int amount = ((Bet) action).getAmount();
      if (isPlayerSB(name)) {
        this.betSB = amount;
        this.stackSB -= amount;
      } else {
        this.betBB = amount;
        this.stackBB -= amount;
      }
      this.log = name + " bets " + Integer.toString(amount);

    } else if (action instanceof Call) {
      if (isPlayerSB(name)) {
        // A call pays only the difference. For example, with SB bet 1 and BB bet 2, the SB stack
        // drops by 1 and betSB becomes 2.
        this.stackSB -= (betBB - betSB);
        this.betSB = betBB;
      } else {
        this.stackBB -= (betSB - betBB);
        this.betBB = betSB;
      }
      this.log = name + " calls";

    } else if (action instanceof Check) {
      this.log = name + " checks";

    } else if (action instanceof Deal) {
      // The board is replaced by exactly the Deal's cards rather than added to. Both bets are
      // swept into the pot, so the bet labels vanish at each new street.
      Board newBoard = new Board();
      newBoard.addCards(((Deal) action).getCards());
      this.board = newBoard;
      this.pot += (betSB + betBB);
      this.betSB = 0;
      this.betBB = 0;
      this.log = "";

    } else if (action instanceof DealHoleCards) {
      // Hole cards and blinds are already set by drawNewHand, so these branches only print and
      // leave the state as it is.
      System.out.println("Code should not reach here: DealHoleCards in TablePanel.drawAction()");

    } else if (action instanceof Fold) {
      if (isPlayerSB(name)) {
        // A null hand is skipped by paintHoleCards, so the folded player's cards disappear.
        this.holeCardsSB = null;
      } else {
        this.holeCardsBB = null;
      }
      this.log = name + " folds";

    } else if (action instanceof Post) {
      System.out.println("Code should not reach here: Post in TablePanel.drawAction()");

    } else if (action instanceof Raise) {
      int amount = ((Raise) action).getAmount();
      if (isPlayerSB(name)) {
        // The raise amount is the new total bet, so only the extra leaves the stack. For example,
        // betSB 1 raised to 6 takes 5 from stackSB.
        this.stackSB -= (amount - betSB);
        this.betSB = amount;
      } else {
        this.stackBB -= (amount - betBB);
        this.betBB = amount;
      }
      this.log = name + " raises to " + Integer.toString(amount);

    } else if (action instanceof Refund) {
      int amount = ((Refund) action).getAmount();
      // The uncalled part goes back from the bet to the stack.
      if (isPlayerSB(name)) {
        this.stackSB += amount;
        this.betSB -= amount;
      } else {
        this.stackBB += amount;
        this.betBB -= amount;
      }
      this.log = name + " is refunded the uncalled bet of " + Integer.toString(amount);

    } else if (action instanceof Show) {
      this.log = ((Show) action).toString();

    } else if (action instanceof Tie) {
      // Tie and Win only change the log line; stacks and pot stay untouched here.
      this.log = "players tie the pot";

    } else if (action instanceof Win) {
      this.log = name + " wins the pot";

    } else {
      System.out.println("Code should not reach here: Unkown Action" + action.toString());
    }
    // Every branch, including the unknown-action ones, ends in a repaint.
    this.repaint();
  }

  /**
   * The small-blind name is checked first, so two players with the same name are both treated as
   * SB. A name matching neither seat throws a RuntimeException that lists both seat names.
   */
  private boolean isPlayerSB(String playerName) {
    if (playerName.equals(this.playerNameSB)) {
      return true;
    } else if (playerName.equals(this.playerNameBB)) {
      return false;
    } else {
      throw new RuntimeException("Player " + playerName + " not found on table\nSB: "
          + this.playerNameSB + " BB: " + this.playerNameBB);
    }
  }

  /***********
   * Painter *
   ***********/

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponents(g);
    // Layers are painted in order over the background, so later ones such as the log and bets are
    // drawn on top of earlier ones.
    g.drawImage(tableImage, 0, 0, null);
    paintBoard(g);
    paintPot(g);
    paintHoleCards(g);
    paintPlayers(g);
    paintLog(g);
    paintBet(g);
  }

  private void paintBoard(Graphics g) {
    if (this.board == null) {
      return;
    }
    int x = X_BOARD;
    for (Card card : this.board.getCards()) {
      BufferedImage image = imageLib.getCardImage(card);
      // For example, five cards land at x = 107, 167, 227, 287 and 347.
      g.drawImage(image, x, Y_BOARD, null);
      x += CARD_WIDTH;
    }
  }

  private void paintPot(Graphics g) {
    // A zero pot, as before the first Deal, hides the pot label.
    if (this.pot == 0) {
      return;
    }
    g.setFont(FONT);
    g.setColor(FONT_COLOR);
    g.drawString("POT: " + Integer.toString(this.pot), X_POT, Y_POT);
  }

  private void paintHoleCards(Graphics g) {
    // Paint it on the top
    if (this.holeCardsBB != null) {
      if (this.showBB) {
        // When the big blind's cards are hidden, the same right-aligned positions are used with
        // one card back per hole card, so the layout matches face-up cards.
        int x = X_HC_TOP - this.holeCardsBB.getCards().size() * HC_CARD_WIDTH;             
        for (Card card : this.holeCardsBB.getCards()) {
          BufferedImage image = imageLib.getCardImage(card);
          g.drawImage(image, x, Y_HC_TOP, null);
          x += HC_CARD_WIDTH;
        }
      } else {
        int x = X_HC_TOP - this.holeCardsBB.getCards().size() * HC_CARD_WIDTH;  
        for(int i = 0; i < this.holeCardsBB.getCards().size(); i++) {
          BufferedImage image = imageLib.getCardBack();
          g.drawImage(image, x, Y_HC_TOP, null);
          x += HC_CARD_WIDTH;
        }
      }
    }

    // Paint it on the bottom
    if (this.holeCardsSB != null) {
      if (this.showSB) {
        // The small blind's cards are left-aligned from X_HC_BOT, whether face up or as backs.
        int x = X_HC_BOT;        
        for (Card card : this.holeCardsSB.getCards()) {
          BufferedImage image = imageLib.getCardImage(card);
          g.drawImage(image, x, Y_HC_BOT, null);
          x += HC_CARD_WIDTH;
        }
      } else {
        int x = X_HC_BOT;        
        for(int i = 0; i < this.holeCardsSB.getCards().size(); i++) {
          BufferedImage image = imageLib.getCardBack();
          g.drawImage(image, x, Y_HC_BOT, null);
          x += HC_CARD_WIDTH;
        }
      }
      
    }
  }

  private void paintPlayers(Graphics g) {
    g.setFont(FONT);
    g.setColor(FONT_COLOR);
    // Pixel widths in the current font are used to centre each string: x = 180 + (150 - width) /
    // 2. For example, a 50-pixel name starts at x = 230.
    int nameLen1 = (int) g.getFontMetrics().getStringBounds(this.playerNameBB, g).getWidth();
    int nameLen2 = (int) g.getFontMetrics().getStringBounds(this.playerNameSB, g).getWidth();

    String stack1Str = Integer.toString(this.stackBB);
    String stack2Str = Integer.toString(this.stackSB);

    int stackLen1 = (int) g.getFontMetrics().getStringBounds(stack1Str, g).getWidth();
    int stackLen2 = (int) g.getFontMetrics().getStringBounds(stack2Str, g).getWidth();

    g.drawString(this.playerNameBB, X_PLAYER + (WIDTH_PLAYER - nameLen1) / 2, Y_PLAYER_TOP);
    // Each stack sits Y_GAP_STACK pixels below its player's name.
    g.drawString(stack1Str, X_PLAYER + (WIDTH_PLAYER - stackLen1) / 2, Y_PLAYER_TOP
        + Y_GAP_STACK);
    g.drawString(this.playerNameSB, X_PLAYER + (WIDTH_PLAYER - nameLen2) / 2, Y_PLAYER_BOT);
    g.drawString(stack2Str, X_PLAYER + (WIDTH_PLAYER - stackLen2) / 2, Y_PLAYER_BOT
        + Y_GAP_STACK);

  }

  private void paintLog(Graphics g) {
    g.setFont(LOG_FONT);
    g.setColor(LOG_FONT_COLOR);
    // Only one line is shown; each action overwrites it, and Deal clears it to an empty string.
    g.drawString(this.log, X_LOG, Y_LOG);
  }

  private void paintBet(Graphics g) {
    g.setFont(BET_FONT);
    g.setColor(BET_FONT_COLOR);
    // A bet of zero is hidden. The BB bet sits above the board and the SB bet below it, at the
    // same x.
    if (this.betBB != 0) {
      g.drawString(Integer.toString(this.betBB), X_BET, Y_BET_TOP);
    }
    if (this.betSB != 0) {
      g.drawString(Integer.toString(this.betSB), X_BET, Y_BET_BOT);
    }
  }

}
