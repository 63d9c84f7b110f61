/*
 * Lays out the replay window: two table panels side by side, each above its own arrow ButtonPanel,
 * a footer beneath them and the hand list along the right edge. The ButtonPanels and the ListPanel
 * share one ReplayerController, and the public draw methods let the controller redraw the left or
 * right table. When isReplayMode is false only the left table shows, since the other panels are
 * hidden and the layout leaves no room for them.
 */
package melrirel.gui.view;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JFrame;

import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.gui.controller.ReplayerController;

/**
 * A class to deal with user interface for game replay <br>
 * 
 */
public class ReplayerView extends JFrame {
  private static final long serialVersionUID = 1L; 

  private static final String TITLE = "MELRIREL 2013 REPLAYER";
  private static final Color COLOR_BG = Color.black;
  
  private static final String IMAGE_FOLDER_PATH = "src/melrirel/gui/resources";
  
  private final TablePanel tablePanelLeft;
  private final TablePanel tablePanelRight;
  private final ButtonPanel buttonPanelLeft;
  private final ButtonPanel buttonPanelRight;
  private final FooterPanel footerPanel;
  private final ListPanel listPanel;
  private final ImageLib imagelib;
  
  public ReplayerView(ReplayerController controller, boolean isReplayMode) throws IOException {
    super(TITLE);
    
    this.imagelib = new ImageLib(IMAGE_FOLDER_PATH);
    
    this.tablePanelLeft = new TablePanel(imagelib);
    this.tablePanelRight = new TablePanel(imagelib);
    
    this.buttonPanelLeft = new ButtonPanel(imagelib, controller, "LEFT");
    this.buttonPanelRight = new ButtonPanel(imagelib, controller, "RIGHT");
    this.listPanel = new ListPanel(controller);
    
    this.footerPanel = new FooterPanel();
    
    // GroupLayout skips invisible components by default, so hiding these collapses their space;
    // with isReplayMode false the window packs to the left table alone.
    tablePanelRight.setVisible(isReplayMode);
    buttonPanelRight.setVisible(isReplayMode);
    buttonPanelLeft.setVisible(isReplayMode);
    listPanel.setVisible(isReplayMode);
    footerPanel.setVisible(false);
    
    initLayout();
    initFocusable(false);
    initKeyListener();
    
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setVisible(true);
    getContentPane().setBackground(COLOR_BG);
    pack();
    setResizable(false);  
  }
  
  private void initLayout() {
    GroupLayout layout = new GroupLayout(getContentPane());
    
    // Vertically the two table-over-buttons columns sit side by side above the footer, and that
    // whole stack runs parallel with the list, which spans the full height.
    layout.setVerticalGroup(layout.createParallelGroup()
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup()
          .addGroup(layout.createSequentialGroup()
            .addComponent(tablePanelLeft)
            .addComponent(buttonPanelLeft)
          )
          .addGroup(layout.createSequentialGroup()
            .addComponent(tablePanelRight)
            .addComponent(buttonPanelRight)
          )
        )
        .addComponent(footerPanel)
      )
      .addComponent(listPanel)
    );
    
    // Horizontally the tables, the buttons and the footer share one column, with the list to its
    // right; each component must appear in both axis groups or GroupLayout fails at layout time.
    layout.setHorizontalGroup(layout.createSequentialGroup()
      .addGroup(layout.createParallelGroup()
        .addGroup(layout.createSequentialGroup()
          .addComponent(tablePanelLeft)
          .addComponent(tablePanelRight)
        )
        .addGroup(layout.createSequentialGroup()
          .addComponent(buttonPanelLeft)
          .addComponent(buttonPanelRight)
        )
        .addComponent(footerPanel)
      )
      .addComponent(listPanel)   
    );
   
    // JFrame forwards setLayout to its content pane, which is the container this GroupLayout was
    // built for.
    setLayout(layout);
  }
  
  /**
   * The list panel is left out because it already disables its own focus; keeping every child
   * unfocusable lets the frame receive the Escape key.
   */
  private void initFocusable(boolean focusable) {
    tablePanelLeft.setFocusable(focusable);
    tablePanelRight.setFocusable(focusable);
    buttonPanelLeft.setFocusable(focusable);
    buttonPanelRight.setFocusable(focusable);
    footerPanel.setFocusable(focusable);
  }
  
  private void initKeyListener() {
    addKeyListener(new KeyListener() {
      
      @Override
      public void keyTyped(KeyEvent e) { }
      
      @Override
      public void keyReleased(KeyEvent e) { }
      
      @Override
      public void keyPressed(KeyEvent e) {
        
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
          // dispose closes the window directly, without going through the EXIT_ON_CLOSE default
          // close operation.
          ReplayerView.this.dispose();
          break;
        }
      }
    });
  }
  
  public void emptyLeftPanel() {
    tablePanelLeft.drawEmpty();
  }
  
  public void emptyRightPanel() {
    tablePanelRight.drawEmpty();
  }
  
  /**
   * The show flags let the caller hide either player's hole cards on the left table, while the
   * right table always draws both.
   */
  public void setNewHandLeftPanel(String nameSB, String nameBB, int startingStackSB,
      int startingStackBB, int sb, int bb, HoleCards cardsSB, HoleCards cardsBB,
      boolean showSB, boolean showBB) {
    
    tablePanelLeft.drawNewHand(nameSB, nameBB, startingStackSB,
        startingStackBB, sb, bb, cardsSB, cardsBB, showSB, showBB);
    
  }
  
  public void setNewHandRightPanel(String nameSB, String nameBB, int startingStackSB,
      int startingStackBB, int sb, int bb, HoleCards cardsSB, HoleCards cardsBB) {
    
    tablePanelRight.drawNewHand(nameSB, nameBB, startingStackSB,
        startingStackBB, sb, bb, cardsSB, cardsBB, true, true);
    
  }
  
  public void drawActionLeftPanel(Action action) {
    tablePanelLeft.drawAction(action);
  }
  
  public void drawActionRightPanel(Action action) {
    tablePanelRight.drawAction(action);
  }
  
  public void populateListLabels(String[] labels) {
    listPanel.populateHandLabels(labels);
  }
  
}
