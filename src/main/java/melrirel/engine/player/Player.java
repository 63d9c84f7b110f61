package melrirel.engine.player;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;

/**
 * A seat at the table: its chips and bankroll, and the callbacks through which Table tells it
 * about the game and asks for its actions. The public flags are Table's per-hand state.
 */
public abstract class Player {

    /**
     * The player of every Deal.
     */
    public static final Player DEALER = new TestPlayer("DEALER", null);

    private final String playerName;
    protected final Parameters parameters;
    private int stack;
    /** Chips put in the pot on the current street. */
    private int pip;
    private int bankroll;
    private HoleCards holeCards;
    private double timeLeft;
    /** 99999999 means not eliminated. */
    private int eliminatedRound = 99999999;
    private int eliminatedStackSize;

    public boolean active;
    public boolean folded;
    public boolean allIn;
    public boolean needAction;
    public boolean sidePotOnly;
    public boolean postAllIn;
    public boolean bigBlind;
    public boolean isButton;
    public int preflopStack;

    public Player(String playerName, Parameters parameters) {
        this.playerName = playerName;
        this.parameters = parameters;
    }

    public abstract Action getResponse(Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions);

    /**
     * The game callbacks tell the player what happens; players that need not know do nothing.
     */
    public void handleNewGame(Player other1, Player other2, int startingStack, int bb, int numHands) {
    }

    public void handleNewHand(int handId, int seat, HoleCards holeCards, List<Integer> stackSizes,
            String seat0, String seat1, String seat2, List<Boolean> activePlayers) {
    }

    public void handleHandOver(Board board, List<Integer> stackSizes, List<Action> lastActions) {
    }

    /**
     * Hands the player its stored keys at the start of a match. Players without a store do
     * nothing.
     */
    public void loadKeyValues() {
    }

    /**
     * Asks the player for its key changes at the end of a match and stores them.
     */
    public void getAndStoreKeyValues() {
    }

    public void shutdown() {
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getStack() {
        return stack;
    }

    public void setStack(int stack) {
        this.stack = stack;
    }

    public void addToStack(int amount) {
        stack += amount;
    }

    /**
     * The chips go in front of the player, so they count towards pip.
     */
    public void removeFromStack(int amount) {
        stack -= amount;
        pip += amount;
    }

    public int getPip() {
        return pip;
    }

    public void setPip(int pip) {
        this.pip = pip;
    }

    public int getBankroll() {
        return bankroll;
    }

    public void setBankroll(int bankroll) {
        this.bankroll = bankroll;
    }

    public void addToBankroll(int amount) {
        bankroll += amount;
    }

    public HoleCards getHoleCards() {
        return holeCards;
    }

    public void setHoleCards(HoleCards holeCards) {
        this.holeCards = holeCards;
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void useTime(double seconds) {
        timeLeft -= seconds;
    }

    public int getEliminatedRound() {
        return eliminatedRound;
    }

    public void setEliminatedRound(int eliminatedRound) {
        this.eliminatedRound = eliminatedRound;
    }

    public int getEliminatedStackSize() {
        return eliminatedStackSize;
    }

    public void setEliminatedStackSize(int eliminatedStackSize) {
        this.eliminatedStackSize = eliminatedStackSize;
    }

    @Override
    public String toString() {
        return playerName;
    }
}
