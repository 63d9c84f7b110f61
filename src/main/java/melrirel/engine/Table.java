/*
 * Runs a three-player poker match with bets capped by the pot, over a fixed list of prepared
 * decks, one per hand, and then scores the finishing order into bankrolls. play loops over hands,
 * and each hand follows the same path: reset, blinds, hole cards, a preflop round, then flop, turn
 * and river with optional betting, ending in a fold win or a showdown, after which players and the
 * logger are told the hand is over. Each player decision comes through getResponse, is checked by
 * legalize against templates from getLegalActions and the min/max helpers, and is then charged by
 * updateChips. The action log and the per-player flags (folded, allIn, postAllIn, needAction,
 * sidePotOnly, active, isButton) are shared state that most helpers read. The helpers look back
 * two to four entries in the log, so actions must be appended through addAction in the order they
 * happen.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.BettingAction;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.Player;
import melrirel.gui.DefaultGUI;
import melrirel.gui.GUI;

public class Table {

    /**
     * Length of each hand's deck: six hole cards, two per seat, followed by the five board cards
     * that deal reads from index 6 onward.
     */
    public static final int CARDS_PER_HAND = 11;
    private Player player1;
    private Player player2;
    private Player player3;
    /**
     * Seat order for the current hand, rebuilt by reset from player1..player3 according to handID
     * % 3. When three players are active, seat 0 holds the button, seat 1 posts the small blind
     * and seat 2 the big blind.
     */
    private Player[] seats = new Player[3];
    /**
     * Each seat's stack at the start of the current hand. playHand records it as the eliminated
     * stack size, which updateBankrolls uses to rank players knocked out in the same hand.
     */
    private int[] stacks = new int[3];
    private final int bb;
    private final int sb;
    private final Parameters parameters;
    private final int numHands;
    private final int startingStack;
    private final HandLogger handLogger;
    private final GUI gui;
    /**
     * Log of the current hand, cleared in reset and appended only through addAction. The betting
     * helpers work out the current situation from its last entries, so the order of entries
     * matters.
     */
    protected List<Action> actions = Lists.newArrayList();
    /**
     * One card array per hand, indexed by handID - 1.
     */
    private final List<Card[]> decks;
    private Board board;
    /**
     * Chips in the middle. After checkSidePot has run, this holds only the excess that the two
     * covering players contest.
     */
    private int pot;
    /**
     * Zero until checkSidePot runs. After that it holds three times the lone all-in player's
     * starting stack, the amount that player can win at showdown.
     */
    private int sidePot;
    /**
     * 1-based number of the next hand. It carries over between play calls, so a later call
     * continues with the next deck.
     */
    private int handID = 1;
    /**
     * Next unread card in the current deck. dealHoleCards sets it to 6 and deal advances it.
     */
    private int cardIndex;
    /**
     * Set in reset and cleared by handleFold. Once it is false, the remaining streets and the
     * showdown are skipped.
     */
    private boolean ongoingHand;
    /**
     * Seat index of the button for this hand: 0 when three players are active, otherwise the seat
     * flagged isButton after reset's heads-up adjustment.
     */
    private int button;
    /**
     * Number of folded seats, where a busted player counts as folded. A value of 1 routes the hand
     * through the heads-up routines and 0 through the three-handed ones. The three-handed routines
     * increment it on each fold, so a hand can switch to heads-up mid-hand.
     */
    private int foldedNum;

    /**
     * Same as the full constructor, but reports actions to a DefaultGUI.
     */
    public  Table(List<Card[]> decks, Player player1, Player player2, Player player3, Parameters p, 
            HandLogger handLogger) {
        this(decks, player1, player2, player3, p, handLogger, new DefaultGUI());
    }

    public Table(List<Card[]> decks, Player player1, Player player2, Player player3, Parameters p, 
            HandLogger handLogger, GUI gui) { 
        this.parameters = p;
        this.bb = p.bb;
        // Integer division, so an odd big blind such as 5 gives a small blind of 2.
        this.sb = this.bb / 2;
        this.decks = decks;
        this.player1 = player1;
        this.player2 = player2;
        this.player3 = player3;
        this.numHands = p.numHands;
        this.startingStack = p.startingStack;
        this.seats[0] = player1;
        this.seats[1] = player2;
        this.seats[2] = player3;
        this.handLogger = handLogger;
        this.gui = gui;

        // These checks run only when assertions are enabled, and only the first deck's length is
        // checked.
        assert numHands == decks.size();
        assert decks.get(0).length == CARDS_PER_HAND;
    }

    public void play() {
        play(numHands, false);
    }

    public void play(boolean verbose) {
        play(numHands, verbose);
    }

    /**
     * Plays up to numHandsToPlay hands, continuing from handID. Every call resets all stacks to
     * startingStack and refills each player's time, while the hand counter carries on. newGame and
     * loadKeyValues run only before hand 1.
     */
    public void play(int numHandsToPlay, boolean verbose) {
        // Last hand to play in this call. For example, with handID 11, numHandsToPlay 10 and
        // numHands 100, finish is 20. It never passes numHands.
        int finish = Math.min(handID + numHandsToPlay - 1, numHands);
        player1.setStack(startingStack);
        player2.setStack(startingStack);
        player3.setStack(startingStack);
        for (Player player : seats) {
            player.setTimeLeft(parameters.timingRestriction);
        }

        if (handID == 1) {
            newGame();
            loadKeyValues();
        }

        while (handID <= finish) {
            playHand(finish);
            handID += 1;
            if (verbose) {
                System.out.println(actions);
            }
            // Players left with no chips become inactive. reset derives the same flag again from
            // the stack at the start of the next hand.
            for(Player p : seats){
                if(p.getStack() == 0){
                    p.active = false;
                }
            }
            // When only one player is left, the match is decided and the remaining hands of this
            // call are not played.
            if(getActivePlayers() == 1){
                break;
            }
        } 
        updateBankrolls();

        // check if game is over
        if (handID > numHands) {
            storeKeyValues();
        }

        // 99999999 is the "not eliminated" marker that playHand and updateBankrolls compare
        // against. Restoring it here readies the players for a later play call.
        for (Player p : seats) {
            p.setEliminatedRound(99999999);
        }
    }

    /**
     * Asks players to store key values.
     */
    private void storeKeyValues() {
        for (Player player : seats) {
            player.getAndStoreKeyValues();
        }
    }
    
    public Player getPlayer1(){
        return player1;
    }
    
    public Player getPlayer2(){
        return player2;
    }

    public Player getPlayer3(){
        return player3;
    }
    
    private void loadKeyValues() {
        for (Player player : seats) {
            player.loadKeyValues();
        }
    }

    /**
     * Each seat is told about the other two in clockwise order starting from the next seat, along
     * with the match settings.
     */
    private void newGame() {
        seats[0].handleNewGame(seats[1], seats[2], startingStack, bb, numHands);
        seats[1].handleNewGame(seats[2], seats[0], startingStack, bb, numHands);
        seats[2].handleNewGame(seats[0], seats[1], startingStack, bb, numHands);
        handLogger.handleStartGame(seats[0], seats[1], seats[2], startingStack, bb);
    }

    private boolean isOngoingHand() {
        return ongoingHand;
    }
    
    /**
     * Runs only when exactly one player is all in and nobody has folded. It splits off what that
     * player can win. For example, if the all-in player started the hand with 50, sidePot becomes
     * 150 and pot drops by 150. Showdown awards the 150 among all three and the remaining pot
     * between the other two.
     */
    private void checkSidePot(){
        if(getAllInNum() == 1 && getFoldedNum() == 0){
            sidePot = getAllInPlayer().preflopStack*3;
            pot -= getAllInPlayer().preflopStack*3; 
            getAllInPlayer().sidePotOnly = true;
        }
    }
    
    /**
     * Plays one hand from reset to handOver. The preflop routine is chosen by foldedNum, and each
     * later street runs only while ongoingHand holds.
     */
    private void playHand(int finish) {         
        reset();
        // Read after reset, so players who have busted count as folded. A value of 1 therefore
        // means the hand is heads-up.
        foldedNum = getFoldedNum();
        for(int i = 0; i < 3; i++){
            stacks[i] = seats[i].getStack();
        }
        boolean showHand = true;
        collectBlinds();                    // small and big blinds to pot
        dealHoleCards();                    // deal two cards to each player
        
        // preflop betting round
        if(foldedNum == 1){
            // Heads-up with one blind posted all in. If that player had a single chip and is not
            // the big blind, there is no preflop betting and the opponent gets bb / 2 back. With
            // bb 2, the small blind posts 1 and the big blind posts 2 and is refunded 1, leaving 1
            // each in the pot.
            if(getPostAllInNum() == 1){
                if((getPostAllInPlayer().preflopStack == 1 && !getPostAllInPlayer().bigBlind)){
                    Player pl = seats[nextSeat(getSeat(getPostAllInPlayer()))];
                    addAction(new Refund(pl, bb/2));
                    pl.addToStack(bb/2);
                    pot -= bb/2;
                }
                else{
                    preflopBettingTwo();
                }
            }
            else{
                preflopBettingTwo();
            }
        }
        else if(foldedNum == 0){
            preflopBettingThree();
            checkSidePot();
        }
        
        // flop betting round
        if (isOngoingHand()) { 
            // Marks every active, unfolded, not all-in seat as owing an action, so the
            // three-handed loop runs until each has acted.
            resetAction(); 
            pipReset();
            deal(Deal.Round.FLOP);
            if(foldedNum == 1 && getAllInNum() == 0){
                postflopBettingRoundTwo();
            }
            else if(foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2){
                postflopBettingRoundThree();
                // The side pot is split off at most once per hand, after the first three-handed
                // round that leaves exactly one player all in.
                if(sidePot == 0){checkSidePot();}
            }
        }

        // turn betting round
        if (isOngoingHand()) { 
            resetAction(); 
            pipReset();
            deal(Deal.Round.TURN);
            if(foldedNum == 1 && getAllInNum() == 0){
                postflopBettingRoundTwo();
            }
            else if(foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2){
                postflopBettingRoundThree();
                if(sidePot == 0){checkSidePot();}
            }
        }

        // river betting round
        if (isOngoingHand()) { 
            resetAction(); 
            pipReset();
            deal(Deal.Round.RIVER);
            if(foldedNum == 1 && getAllInNum() == 0){
                postflopBettingRoundTwo();
            }
            else if(foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2){
                postflopBettingRoundThree();
                if(sidePot == 0){checkSidePot();}
            }
        }

        // showdown
        if (isOngoingHand()) {              // no early winner via folding. we have reached the showdown.
            // The side pot is awarded first, among every unfolded player. Only that first award
            // adds Show actions, so the main pot's showdown does not show the hands again.
            if(sidePot != 0){
                showdown(sidePot, true, showHand);
                showHand = false;
            }
            showdown(pot, false, showHand);
        }

        for (Player p : seats) {
            // A player whose stack reached zero in this hand gets this hand number as its
            // elimination round and its start-of-hand stack as its eliminated stack size. On the
            // last hand of the call, the other players get their start-of-hand stack recorded
            // instead.
            if (p.getStack() == 0 && p.getEliminatedRound() == 99999999) {
                p.setEliminatedRound(handID);
                p.setEliminatedStackSize(stacks[getSeat(p)]);
            }
            else if (handID == finish) {
                p.setEliminatedStackSize(stacks[getSeat(p)]);
            }
        }

        handOver();
    }

    /**
     * Each player receives the board, stacks in seat order and its own slice of the log from
     * getLastActions. This must run before the next reset clears the log.
     */
    private void handOver() {
        seats[0].handleHandOver(board, getStackSizes(), getLastActions(seats[0]));
        seats[1].handleHandOver(board, getStackSizes(), getLastActions(seats[1]));
        seats[2].handleHandOver(board, getStackSizes(), getLastActions(seats[2]));
        handLogger.handleHandOver();
    }

    /**
     * Turns the finishing order into bankroll changes that sum to zero: first +100, second -20,
     * third -80, with tied places sharing. Players are split by the not-eliminated marker.
     */
    private void updateBankrolls() {
        int i = 0;
        int j = 0;
        Player[] elim = new Player[2];
        Player[] nonElim = new Player[3];

        for (Player p : seats) {
            if (p.getEliminatedRound() == 99999999) {
                nonElim[j] = p;
                j++;
            }
            else {
                elim[i] = p;
                i++;
            }
        }

        // Both opponents eliminated: the survivor wins. The one eliminated in an earlier hand is
        // third. If both went out in the same hand, the larger start-of-hand stack ranks second,
        // and equal stacks take -50 each.
        if (elim[1] instanceof Player) { // 2 players eliminated
            nonElim[0].addToBankroll(100);
            if (elim[0].getEliminatedRound() > elim[1].getEliminatedRound()) {
                elim[0].addToBankroll(-20);
                elim[1].addToBankroll(-80);
            }
            else if (elim[0].getEliminatedRound() < elim[1].getEliminatedRound()) {
                elim[1].addToBankroll(-20);
                elim[0].addToBankroll(-80);
            }
            else if (elim[0].getEliminatedStackSize() > elim[1].getEliminatedStackSize()) {
                elim[0].addToBankroll(-20);
                elim[1].addToBankroll(-80);
            }
            else if (elim[0].getEliminatedStackSize() < elim[1].getEliminatedStackSize()) {
                elim[1].addToBankroll(-20);
                elim[0].addToBankroll(-80);
            }
            else {
                elim[0].addToBankroll(-50);
                elim[1].addToBankroll(-50);
            }
        }
        else if (elim[0] instanceof Player) { // 1 player eliminated
            elim[0].addToBankroll(-80);
            if (nonElim[0].getStack() < nonElim[1].getStack()) {
                nonElim[1].addToBankroll(100);
                nonElim[0].addToBankroll(-20);
            }
            else if (nonElim[0].getStack() > nonElim[1].getStack()) {
                nonElim[0].addToBankroll(100);
                nonElim[1].addToBankroll(-20);
            }
            else {
                nonElim[0].addToBankroll(40);
                nonElim[1].addToBankroll(40);
            }
        }     
        else { // 0 players eliminated
            // No one eliminated: ranking is by final stack. Stacks 300, 300, 150 give maxNum 2, so
            // each leader gets +40 and the last gets -80. Stacks 400, 250, 250 give +100 and -50
            // for each of the tied last. If all three are equal, every player matches max first
            // and gets 0.
            int max = Math.max(nonElim[0].getStack(), Math.max(nonElim[1].getStack(), nonElim[2].getStack()));
            int min = Math.min(nonElim[0].getStack(), Math.min(nonElim[1].getStack(), nonElim[2].getStack()));
            int maxNum = getPlayerStackNum(max);
            int minNum = getPlayerStackNum(min);

            for (Player p : seats) {
                if (p.getStack() == max) {
                    if (maxNum == 1) {
                        p.addToBankroll(100);
                    }
                    else if (maxNum == 2) {
                        p.addToBankroll(40);
                    }
                    else if (maxNum == 3) {
                        p.addToBankroll(0);
                    }
                }
                else if (p.getStack() == min) {
                    if (minNum == 1) {
                        p.addToBankroll(-80);
                    }
                    else if (minNum == 2) {
                        p.addToBankroll(-50);
                    }
                    else if (minNum == 3) {
                        p.addToBankroll(0);
                    }                
                }
                else {
                    p.addToBankroll(-20);
                }
            }
        }
    }

    /**
     * Counts seats whose current stack equals the given value, which tells updateBankrolls how
     * many players share the top or bottom.
     */
    private int getPlayerStackNum(int stack) {
        int num = 0;
        for (Player p : seats) {
            if (p.getStack() == stack) {
                num++;
            }
        }
        return num;
    }

    /**
     * Builds a seven-card array, board first and then the two hole cards, for HandEvaluator.
     * Showdown treats the larger value as the stronger hand. A full five-card board is required.
     */
    private int handEval(Player player) {
        Card[] fullHand = new Card[7];

        List<Card> boardCards = board.getCards();
        List<Card> playerCards = player.getHoleCards().getCards();

        assert board.size() == 5;
        assert playerCards.size() == HoleCards.MAX_HOLE_CARDS;

        for (int i = 0; i < board.size(); i++) {
            fullHand[i] = boardCards.get(i);
        }

        fullHand[5] = playerCards.get(0);
        fullHand[6] = playerCards.get(1);

        return HandEvaluator.value(fullHand);
    }
    
    /**
     * Awards potSize to the best eligible hand. With sidePotActive true, every unfolded player
     * competes and chips come out of sidePot. With it false, sidePotOnly players are excluded and
     * chips come out of pot.
     */
    private void showdown(int potSize, boolean sidePotActive, boolean showHand) {
        int max = 0;
        ArrayList<Player> best = new ArrayList<Player>();
        Player[] folded = getFolded();
        for (Player p : seats) {
            if (!p.folded && (sidePotActive || !p.sidePotOnly)) {
                // With two or more seats folded, the first eligible player is the only one left,
                // so it takes the pot with no evaluation and no shown cards.
                if(folded.length >=2 ){
                    best.add(p);
                    break;
                }
                int handVal = handEval(p);
                if (showHand) {addAction(new Show(p, p.getHoleCards())); }
                if (handVal > max) {
                    max = handVal;
                    best.clear();
                    best.add(p);
                }
                else if (handVal == max) {
                    best.add(p);
                }
            }
        } 
        if(best.size() == 1) {
            addAction(new Win(best.get(0), potSize));
            pay(best.get(0), potSize, sidePotActive);
        }
        else if (best.size() == 2) {
            // Two-way split: the first player gets the rounded half and the second gets the rest.
            // For example, a pot of 7 pays 4 and 3.
            int size = Math.round(potSize/(float)2);
            addAction(new Tie(best.get(0), size));
            pay(best.get(0), size, sidePotActive);
            addAction(new Tie(best.get(1), potSize - size));
            pay(best.get(1), potSize -size, sidePotActive);
        }
        else if (best.size() == 3){
            // Three-way split: two players get the rounded third and the last gets the remainder.
            // A pot of 7 pays 2, 2, 3; a pot of 8 pays 3, 3, 2.
            int size = Math.round(potSize/(float)3);
            addAction(new Tie(best.get(0), size));
            pay(best.get(0), size, sidePotActive);
            addAction(new Tie(best.get(1), size));
            pay(best.get(1), size, sidePotActive);
            addAction(new Tie(best.get(2), potSize - 2*size));
            pay(best.get(2), potSize - 2*size, sidePotActive);
        }
    }

    private Action getResponse(Player player, Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        // A player with no time left is not asked. A Check is returned, which legalize replaces
        // with a Fold when checking is not among the legal actions.
        if (parameters.enforceTimingRestriction && player.getTimeLeft() <= 0) {
            return new Check(player);
        }

        // Wall-clock time spent in the player's decision, in seconds, is charged against its time
        // budget.
        long time = System.nanoTime();
        Action action = player.getResponse(board, lastActions, pot, stackSizes, activePlayers, legalActions);
        double timeTaken = (System.nanoTime() - time)*1.0/1e9;
        player.useTime(timeTaken);

        return action;
    }

    /**
     * Pips are zeroed at each new street. updateChips subtracts the pip from Raise and Call
     * totals, so a pip left over from the previous street would reduce what is collected.
     */
    private void pipReset(){
        for (Player player : seats) {
            player.setPip(0);
        }
    }
    
    /**
     * Must follow dealHoleCards, which sets cardIndex to 6. Flop, turn and river take consecutive
     * cards from there. The Deal action carries the whole board so far and the current pot.
     */
    private void deal(Deal.Round round) {
        Card[] cards = decks.get(handID - 1);
        List<Card> deals = Lists.newArrayList();

        for (int i = 0; i < round.getNumCards(); i++) {
            deals.add(cards[cardIndex + i]);
        }
        board.addCards(deals);
        addAction(new Deal(round, board.getCards(), pot));
        cardIndex += round.getNumCards();
    }

    /**
     * Prepares a hand: clears per-player flags, empties board and pots, rotates the seats, places
     * the button and clears the log.
     */
    private void reset() {
        button = 0;
        ongoingHand = true;
        for (Player p : seats) {
            p.preflopStack = p.getStack();
            p.bigBlind = false;
            p.folded = false;
            p.allIn = false;
            p.needAction = true;
            p.sidePotOnly = false;
            p.postAllIn = false;
            p.active = true;
            // A busted player is treated as folded and needing no action, which is how foldedNum,
            // nextSeat and the betting loops skip it.
            if(p.getStack() == 0){
                p.active = false;
                p.folded = true;
                p.needAction = false;
            }
        }

        board = new Board();
        pot = 0;
        sidePot = 0;
        player1.setHoleCards(null);
        player2.setHoleCards(null);
        player3.setHoleCards(null);
        player1.setPip(0);
        player2.setPip(0);
        player3.setPip(0);


        // Rotates seats every hand with a cycle of three: hand 1 seats player1, player2, player3;
        // hand 2 seats player3, player1, player2; hand 3 seats player2, player3, player1.
        if( handID % 3 == 1){
            seats[0] = player1;
            seats[1] = player2;
            seats[2] = player3;
        }
        else if(handID % 3 == 2 ){
            seats[0] = player3;
            seats[1] = player1;
            seats[2] = player2;
        }
        else {
            seats[0] = player2;
            seats[1] = player3;
            seats[2] = player1;
        }
        // Heads-up button placement. Only the first matching branch runs. Each branch clears every
        // flag and sets one on a seat chosen by which seat is inactive and where the flag was. For
        // example, with seat 0 out and the flag on seat 1, the button moves to seat 2.
        if(!seats[0].active && seats[1].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[2].isButton=true;
        }
        else  if(!seats[0].active && seats[2].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[1].isButton=true;
        }
        else if(!seats[0].active && seats[0].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[1].isButton=true;
        }
         else if(!seats[1].active && seats[0].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[2].isButton=true;
        }
        else if(!seats[1].active && seats[1].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[2].isButton=true;
        }
        else if(!seats[1].active && seats[2].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[0].isButton=true;
        }
        else if(!seats[2].active && seats[0].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[1].isButton=true;
        }
        else if(!seats[2].active && seats[1].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[0].isButton=true;
        }
        else if(!seats[2].active && seats[2].isButton){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[0].isButton=true;
        }
        // Three active players always puts the button on seat 0. Otherwise button becomes the
        // flagged seat, and it stays 0 if no seat is flagged.
        if(getActivePlayers() == 3){
            for(Player p: seats){
                p.isButton=false;
            }
            seats[0].isButton=true;
        }
        else{
            for(Player P: seats){
                if(P.isButton){
                    button = getSeat(P);
                }
            }
        }

        actions.clear();
        handLogger.handleNewHand(handID, seats[0], seats[1], seats[2]);
    }
    
    /**
     * Posts blinds: heads-up, the button posts the small blind and the next live seat posts the
     * big blind; three-handed, seats 1 and 2 post them. Each post is capped by the poster's stack.
     */
    private void collectBlinds() {
        int activePlayers = getActivePlayers();
        if(activePlayers == 2){
            int smallBlind = Math.min(sb, seats[button].getStack());
            collect(seats[button], smallBlind);
            addAction(new Post(seats[button], smallBlind));
            // A small blind that empties the stack makes the player all in with nothing more to
            // decide.
            if(seats[button].getStack()==0){
                seats[button].allIn=true;
                seats[button].postAllIn = true;
                seats[button].needAction = false;
            }
            
            int bigBlind = (Math.min(bb, seats[nextSeat(button)].getStack()));
            // A stack of bb or less makes the big blind post all in, so a stack exactly equal to
            // bb also counts. postAllIn marks it and needAction false keeps it from being asked to
            // act.
            if(seats[nextSeat(button)].getStack() <=bb){
                seats[nextSeat(button)].postAllIn = true;
                seats[nextSeat(button)].needAction = false;
            }
            seats[nextSeat(button)].bigBlind = true;
            addAction(new Post(seats[nextSeat(button)], bigBlind));
            collect(seats[nextSeat(button)], bigBlind);
            if(seats[nextSeat(button)].postAllIn) {seats[nextSeat(button)].allIn = true;}
        }
        else{
            int smallBlind = Math.min(sb, seats[1].getStack());
            collect(seats[1], smallBlind);
            addAction(new Post(seats[1], smallBlind));
            if(seats[1].getStack()==0){
                seats[1].allIn=true;
                seats[1].postAllIn = true;
                seats[1].needAction = false;
            }
            
            int bigBlind = (Math.min(bb, seats[2].getStack()));
            if(seats[2].getStack() <=bb){
                seats[2].allIn = true;
                seats[2].postAllIn = true;
                seats[2].needAction = false;
            }
            seats[2].bigBlind = true;
            collect(seats[2], bigBlind);
            addAction(new Post(seats[2], bigBlind));
        }
    }

    /**
     * Moves chips from a player's stack into the main pot. It does not change the player's pip.
     */
    private void collect(Player player, int amount) {
        player.removeFromStack(amount);
        pot += amount;
    }

    /**
     * Pays a player from whichever pot is being awarded, so showdown leaves that pot at zero after
     * the full amount is paid out.
     */
    private void pay(Player player, int amount, boolean sidePotActive) {
        player.addToStack(amount);
        if(sidePotActive){ sidePot -= amount;}
        else{ pot -= amount; }
    }

    /**
     * Every action goes to the log, then to the hand logger, then to the GUI. The betting helpers
     * read the log, so an action recorded any other way would put them out of step.
     */
    private void addAction(Action action) {
        actions.add(action);
        handLogger.logAction(action);
        gui.handleAction(action);
    }
    
    /**
     * Deals one card to each seat in turn and then a second round. Seat i gets cards[i] and
     * cards[i + 3]; for example, seat 1 gets cards 1 and 4. Each seat is told its seat index,
     * stacks, names in seat order and active flags.
     */
    private void dealHoleCards() {
        Card[] cards = decks.get(handID - 1);

        HoleCards h1 = new HoleCards(Lists.newArrayList(cards[0], cards[3]));
        seats[0].setHoleCards(h1);
        addAction(new DealHoleCards(seats[0], h1));
        seats[0].handleNewHand(handID, 0, h1, getStackSizes(),seats[0].getPlayerName(),seats[1].getPlayerName(),seats[2].getPlayerName(), getActivePlayersBool());

        HoleCards h2 = new HoleCards(Lists.newArrayList(cards[1], cards[4]));
        seats[1].setHoleCards(h2);
        seats[1].handleNewHand(handID, 1, h2, getStackSizes(), seats[0].getPlayerName(),seats[1].getPlayerName(),seats[2].getPlayerName(), getActivePlayersBool());
        addAction(new DealHoleCards(seats[1], h2));

        HoleCards h3 = new HoleCards(Lists.newArrayList(cards[2], cards[5]));
        seats[2].setHoleCards(h3);
        seats[2].handleNewHand(handID, 2, h3, getStackSizes(), seats[0].getPlayerName(),seats[1].getPlayerName(),seats[2].getPlayerName(), getActivePlayersBool());
        addAction(new DealHoleCards(seats[2], h3));
        
        cardIndex = 6;
    }

    /**
     * Stacks listed in current seat order, not in player1..player3 order.
     */
    private List<Integer> getStackSizes() {
        List<Integer> ret = new ArrayList<Integer>();
        for (int i =0; i < seats.length; i++) {
            ret.add(seats[i].getStack());
        }
        return ret;
    }
    
    private List<Boolean> getActivePlayersBool() {
        List<Boolean> ret = new ArrayList<Boolean>();
        for (int i =0; i < seats.length; i++) {
            ret.add(seats[i].active);
        }
        return ret;
    }
    /**
     * Counts seats whose active flag is set.
     */
    public int getActivePlayers(){
        
        ArrayList<Player> active = new ArrayList<Player>();
        for(int i = 0; i < seats.length; i++){
            if(seats[i].active){
                active.add(seats[i]);
            }
        }
        Player[] p = new Player[active.size()];
        for(int i = 0; i < active.size(); i++){
            p[i] = active.get(i);
        }
        return p.length;
    }
    
    /**
     * Returns active players in seat order 1, 2, 0, so the button seat comes last.
     */
    public Player[] getPostflopActive(){
        
        ArrayList<Player> active = new ArrayList<Player>();
        for(int i = 1; i < seats.length + 1; i++){
            if(seats[i%3].active){
                active.add(seats[i%3]);
            }
        }
        Player[] p = new Player[active.size()];
        for(int i = 0; i < active.size(); i++){
            p[i] = active.get(i);
        }
        return p;
    }
    
    private void resetAction(){
        for(int i = 0; i < 3; i++){
            if(seats[i].active && !seats[i].folded && !seats[i].allIn){
                seats[i].needAction = true;
            }
        }
    }
    
    /**
     * A bet or raise reopens the betting: each other seat that is active, unfolded and not all in
     * owes an action again. The acting seat is cleared whatever it did.
     */
    private void setActionNeeded(Action action, int seat){
        if(action instanceof Bet || action instanceof Raise){
            for(int i = 1; i < 3; i++){
                if(seats[(seat+i)%3].active && !seats[(seat+i)%3].folded && !seats[(seat+i)%3].allIn){
                    seats[(seat+i)%3].needAction = true;
                }
            }
        }
        seats[seat].needAction = false;
    }

    /**
     * Heads-up preflop betting. The button acts first, then players alternate. The loop repeats
     * only while the latest response is a BettingAction other than a Call.
     */
    private void preflopBettingTwo() {
        List<Action> legal;
        Action response;
        
        // When the button has at least bb and the only all-in blind started with a single chip, no
        // betting takes place.
        if(seats[button].getStack()>= bb && getPostAllInNum() == 1 && getPostAllInPlayer().preflopStack == 1){
        }
        else{
            // The button's call target is bb, capped by what it can reach with stack plus pip.
            legal =  Lists.newArrayList(new Action[] {new Call(seats[button], Math.min(bb, seats[button].getStack()+seats[button].getPip())), new Fold(seats[button])});
            if(seats[button].getStack()>= bb && getPostAllInNum() != 1){
                // A raise is offered only when neither blind posted all in. Its bounds are 2bb to
                // 3bb, capped by the button's stack and the opponent's starting stack. For
                // example, with bb 10 and stacks 500 and 400, the raise is 20 to 30.
                legal.add(new LegalRaise(seats[button], Math.min(Math.min(2*bb, seats[button].getStack()),seats[nextSeat(button)].preflopStack), Math.min(Math.min(seats[button].getStack(),3*bb),seats[nextSeat(button)].preflopStack)));
            }
            response = legalize(getResponse(seats[button], board, getLastActions(seats[button]), pot, 
                    getStackSizes(), getActivePlayersBool(), legal), legal); 
            addAction(response);
            updateChips();
            
            if (response instanceof Fold) {
                response.getPlayer().folded = true;
                handleFold(); 
                return;
            }
            
            int playerSeat = nextSeat(button);
            do {
                Player player = seats[playerSeat];
                // Betting ends at once if a blind posted all in, or if someone is all in and the
                // last response was a call.
                if(this.getPostAllInNum() == 1){break;}
                if(this.getAllInNum() == 1 && response instanceof Call){break;}
                // Passing response instanceof Call lets the big blind check only when the button
                // has just called.
                legal = getLegalActions(player, (response instanceof Call), true);    
                response = legalize(getResponse(player, board, getLastActions(player), pot, 
                        getStackSizes(), getActivePlayersBool(),legal), legal);
                
                playerSeat = nextSeat(playerSeat);
                addAction(response);               
                updateChips();   
            } while (response instanceof BettingAction && !(response instanceof Call));
            
            if (response instanceof Fold) {
                response.getPlayer().folded = true;  
                handleFold();  
            }
        }
    }

    /**
     * Three-handed preflop betting. The button acts first, then the loop runs until no seat owes
     * an action or two players have folded.
     */
    private void preflopBettingThree() {
        foldedNum = getFoldedNum();
        // The button's call target is bb, capped by its own stack and by the largest stack plus
        // pip among the unfolded opponents.
        List<Action> legal = Lists.newArrayList(new Action[] {new Call(seats[button], Math.min(Math.min(bb, seats[button].getStack()), getLargerOpponentStack(seats[button]))), new Fold(seats[button])});
        if(seats[button].getStack()>= bb){
            // The opening raise runs from 2bb to 3.5bb, truncated to int, with the same caps; bb 5
            // gives 10 to 17.
            legal.add(new LegalRaise(seats[button], Math.min(Math.min(2*bb, seats[button].getStack()),getLargerOpponentStack(seats[button])), Math.min(Math.min(seats[button].getStack(),(int) (3.5*bb)),getLargerOpponentStack(seats[button]))));
        }
        Action response = legalize(getResponse(seats[button], board, getLastActions(seats[button]), pot, getStackSizes(), getActivePlayersBool(), legal), legal); 
        addAction(response);
        // The action flags are updated before chips are moved; setActionNeeded depends only on the
        // response type and the seat flags.
        setActionNeeded(response, button);
        updateChips();
        
        if (response instanceof Fold) {
            response.getPlayer().folded = true;
            foldedNum++;
        }
     
        int playerSeat = nextSeat(button);
        Action previous;
        Action previous1;
        // previous and previous1 are the last two log entries before this player acts, read by the
        // canCheck test and by the refunds after the loop.
        do {
            Player player = seats[playerSeat];
            previous = actions.get(actions.size() - 1);
            previous1 = actions.get(actions.size() - 2);
            // The button folded and the small blind posted all in. The big blind gets bb / 2 back
            // and betting stops, unless it started with a single chip.
            if(seats[0].folded && seats[1].postAllIn && seats[2].preflopStack != 1){
                addAction(new Refund(seats[2], bb/2));
                seats[2].addToStack(bb/2);
                pot -= bb/2;
                break;
            }
            // With the button still in, a 1-chip small blind and a 2-chip big blind, sidePot is
            // set to 3, pot to 2, and the small blind can win only the side pot.
            if(!seats[0].folded && seats[1].preflopStack == 1 && seats[2].preflopStack == 2){
                sidePot = 3;
                pot = 2;
                seats[1].sidePotOnly = true;
            }
            // Two blinds posted all in, so nobody is left to bet against.
            if(getPostAllInNum() == 2){break;}
            // Checking is allowed when the last two entries are calls or folds, or when the small
            // blind is the only player who posted all in.
            legal = getLegalActions(player, (previous instanceof Call || previous instanceof Fold) && (previous1 instanceof Call || previous1 instanceof Fold) || getPostAllInNum() == 1 && seats[1].postAllIn, true);
            response = legalize(getResponse(player, board, getLastActions(player), pot, 
                            getStackSizes(), getActivePlayersBool(),legal), legal);
            setActionNeeded(response, playerSeat);
            playerSeat = nextSeat(playerSeat);

            addAction(response);               
            updateChips();
            if (response instanceof Fold) {
                response.getPlayer().folded = true;
                foldedNum++;
                if(foldedNum == 2){
                    handleFold(); 
                    break;
                }
            }            
        } while (seats[0].needAction || seats[1].needAction || seats[2].needAction);
        
        // The hand ended on a fold right after an all-in call. The earlier bettor gets back the
        // part of their bet the caller could not match. For example, a raise to 100, an all-in
        // call for 60 and then a fold refund 40. Where previous1 is a hole-card deal, the earlier
        // bettor is a blind that posted all in, and the refund of the excess over that post below
        // applies instead.
        if (response instanceof Fold && previous instanceof Call && previous.getPlayer().getStack() == 0 && previous1 instanceof BettingAction) {
            int refundAmount = ((BettingAction)previous1).getAmount() - ((Call) previous).getAmount();
            if (refundAmount > 0) {
                addAction(new Refund(previous1.getPlayer(), refundAmount));
                previous1.getPlayer().addToStack(refundAmount);
                pot -= refundAmount;
            }
        } 
        // The hand ended on an all-in call after a fold. The bettor before the fold gets back what
        // the caller could not match. For example, a raise to 100, a fold and an all-in call for
        // 60 refund 40.
        if (response instanceof Call && previous instanceof Fold && response.getPlayer().getStack() == 0 && previous1 instanceof BettingAction) {
            int refundAmount = ((BettingAction) previous1).getAmount() - ((Call) response).getAmount();
            if (refundAmount > 0) {
                addAction(new Refund(previous1.getPlayer(), refundAmount));
                previous1.getPlayer().addToStack(refundAmount);
                pot -= refundAmount;
            }
        }
        // With one fold and a blind posted all in, each player whose last action was a bet, raise
        // or call gets back the part above that blind's post. The post is read as the all-in
        // player's second-to-last action, just before its DealHoleCards entry. For example, a
        // blind all in for 6 and a raise to 20 refund 14.
        for(Player p:seats){ 
            if(p.postAllIn && foldedNum == 1){
                for(Player pl:seats){
                    Action lastAction = getLastPlayerActions(pl).get(getLastPlayerActions(pl).size() - 1);
                    if(lastAction instanceof BettingAction){
                        int refundAmount = ((BettingAction) lastAction).getAmount() - ((Post) getLastPlayerActions(p).get(getLastPlayerActions(p).size() - 2)).getAmount();                     
                        if(refundAmount > 0){
                            addAction(new Refund(pl, refundAmount));
                            pl.addToStack(refundAmount);
                            pot -= refundAmount;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Pays the whole main pot to an unfolded seat, which is the winner when exactly one seat is
     * left. sidePot is not paid here. Clearing ongoingHand skips the remaining streets and the
     * showdown.
     */
    private void handleFold(){
        int winningSeat = 0;
        for (Player p : seats) {
            if (!p.folded) { winningSeat = getSeat(p);}
        }
        addAction(new Win(seats[winningSeat], pot));
        seats[winningSeat].addToStack(pot);
        ongoingHand = false;
    }
    
    /**
     * Charges the action just logged, so it must run right after the player's decision is added.
     * Bet collects its full amount. Raise and Call amounts are totals for the street, so only the
     * part above the pip is collected; for example, pip 10 and a raise to 30 collect 20. Posts,
     * deals and other entries throw here.
     */
    private void updateChips() {
        Action action = actions.get(actions.size() - 1);
        Player player = action.getPlayer();
        if (action instanceof Bet) {
            collect(player, ((Bet) action).getAmount());
        } else if (action instanceof Check || action instanceof Fold) {
            return;
        } else if (action instanceof Raise) {
            collect(player, ((Raise) action).getAmount() - player.getPip());
        } else if (action instanceof Call) {
            collect(player, ((BettingAction) action).getAmount() - player.getPip());
        } else {
            throw new RuntimeException("Unexpected action type in updateChips: " + action);
        }
        if (player.getStack() == 0) {
            player.allIn = true;
        }
    }

    /**
     * Heads-up betting on a street. The seat after the button acts first and may check or bet. The
     * loop repeats only while the latest response is a BettingAction other than a Call.
     */
    private void postflopBettingRoundTwo() {
        Player player = seats[nextSeat(button)];
        List<Action> legal = getLegalActions(player, true , false);
        Action response = legalize(getResponse(player, board, getLastActions(player), pot, getStackSizes(), getActivePlayersBool(), legal), legal); 
        addAction(response); 
        updateChips(); 
        
        int playerSeat = nextSeat(getSeat(player));
        do {
            player = seats[playerSeat];
            // Checking is offered only when the opponent has just checked.
            legal = getLegalActions(player, (response instanceof Check), false);    
            response = legalize(getResponse(player, board, getLastActions(player), pot, 
                    getStackSizes(), getActivePlayersBool(),legal), legal);
            addAction(response);               
            updateChips();   
            playerSeat = nextSeat(playerSeat);
        } while (response instanceof BettingAction && !(response instanceof Call));
        
        if (response instanceof Fold) {
            response.getPlayer().folded = true;  
            handleFold();  
        }
    }

    /**
     * Three-handed betting on a street. It starts left of the button and loops until no seat owes
     * an action or a second fold ends the hand.
     */
    private void postflopBettingRoundThree() {
        Player player = seats[nextSeat(button)];
        List<Action> legal = getLegalActions(player, true , false);
        Action response = legalize(getResponse(player, board, getLastActions(player), pot, getStackSizes(), getActivePlayersBool(), legal), legal); 
        addAction(response); 
        setActionNeeded(response, nextSeat(button));
        updateChips(); 
        
        int playerSeat = nextSeat(getSeat(player));
        Action previous;
        Action previous1;
        do {
            player = seats[playerSeat];
            previous = actions.get(actions.size() - 1);
            previous1 = actions.get(actions.size() - 2);
            // Checking is offered only when the last log entry is a Check.
            legal = getLegalActions(player, (previous instanceof Check), false);    
            response = legalize(getResponse(player, board, getLastActions(player), pot, 
                    getStackSizes(), getActivePlayersBool(),legal), legal);
            addAction(response); 
            setActionNeeded(response, playerSeat);
            updateChips();
            if (response instanceof Fold) {
                response.getPlayer().folded = true; 
                response.getPlayer().needAction = false;
                foldedNum++;
                if(foldedNum == 2){
                    handleFold(); 
                    break;
                }
            }
            
            playerSeat = nextSeat(playerSeat);    
        } while (this.seats[0].needAction ||this.seats[1].needAction || this.seats[2].needAction);
        
        // The same uncalled-bet refunds as in three-handed preflop: after an all-in call followed
        // by a fold, or after a fold followed by an all-in call, the earlier bettor gets back the
        // unmatched part.
        if (response instanceof Fold && previous instanceof Call && previous.getPlayer().getStack() == 0) {
            int refundAmount = ((BettingAction)previous1).getAmount() - ((Call)previous).getAmount();
            if (refundAmount > 0) {
                addAction(new Refund(previous1.getPlayer(), refundAmount));
                previous1.getPlayer().addToStack(refundAmount);
                pot -= refundAmount;
            }
        } 
        if (response instanceof Call && previous instanceof Fold && response.getPlayer().getStack() == 0) {
            int refundAmount = ((BettingAction) previous1).getAmount() - ((Call) response).getAmount();
            if (refundAmount > 0) {
                addAction(new Refund(previous1.getPlayer(), refundAmount));
                previous1.getPlayer().addToStack(refundAmount);
                pot -= refundAmount;
            }
        } 
    }

    /**
     * Builds the legal-action templates for a player. An unopened street allows check or bet. A
     * big blind with the option may check or raise. Otherwise the choices are fold, call and, when
     * possible, raise. Every amount is capped by allIn, the total the player can reach this
     * street.
     */
    private List<Action> getLegalActions(Player player, boolean canCheck, boolean preflop) {
        boolean folded = false;
        int allIn = player.getStack() + player.getPip();

        if (canCheck && !preflop) {
            return Lists.newArrayList(new Action[] {new Check(player), new LegalBet(player, calculateMinBet(player), calculateMaxBet(player))});
        }
        
        if (canCheck && preflop) {
            return Lists.newArrayList(new Action[] {new Check(player), new LegalRaise(player,Math.min(2*bb, allIn), calculateMaxRaise(player))});
        }

        // One fold is skipped, so the player responds to the last real action before it.
        Action previous = actions.get(actions.size() - 1);
        Action previous1 = actions.get(actions.size() - 2);
        
        if (previous instanceof Fold) {
            previous = actions.get(actions.size() - 2);
            folded = true;
        }

        int callAmount = 0;
        int callAmount1 = 0;
        int minRaiseAmount = 0;
        int maxRaiseAmount = 0;

        // No betting action since the hole cards: the call is bb and the raise runs from 2bb to
        // 3.5bb. After the button's fold, the hand is effectively heads-up and the cap drops to
        // 3bb.
        if (previous instanceof DealHoleCards) {
            callAmount = bb;
            minRaiseAmount = 2*bb;
            maxRaiseAmount = (int)(3.5*bb);
            if(folded){
                maxRaiseAmount = 3*bb;
            }
        }
        else {
            // The call target is the larger of the last two amounts, so a short all-in call does
            // not lower it. For example, a raise to 30 followed by an all-in call for 20 still
            // leaves 30 to call.
            if (previous1 instanceof BettingAction) { callAmount1 = ((BettingAction) previous1).getAmount(); }
            callAmount = Math.max(((BettingAction)previous).getAmount(), callAmount1);
            minRaiseAmount = calculateMinRaise(player);
            maxRaiseAmount = calculateMaxRaise(player);
            // A call by a player who started with one chip leaves bb as the amount to call.
            if(previous.getPlayer().preflopStack == 1 && previous instanceof Call){callAmount = bb;}
        }

        List<Action> legal = Lists.newArrayList(new Action[] {new Fold(player), 
            new Call(player, Math.min(callAmount, allIn))});

        // When no raise is possible, or the raise range has collapsed to the amount already bet,
        // no raise is offered. The player is marked allIn, so nextSeat and resetAction pass over
        // it afterwards.
        if (minRaiseAmount <= 0 || maxRaiseAmount <= 0 || 
            (minRaiseAmount == maxRaiseAmount && minRaiseAmount == ((BettingAction) previous).getAmount())) {
            player.allIn = true;
        } else {
            legal.add(new LegalRaise(player, Math.min(minRaiseAmount, allIn), Math.min(maxRaiseAmount, allIn)));
        }
        return legal;
    }

    /**
     * Walks the log backwards, leaving out DealHoleCards, and stops at the player's own latest
     * decision, which is included. Posts, shows, ties, wins and refunds do not count as decisions.
     * The result is in chronological order, so a player sees everything since it last acted.
     */
    private List<Action> getLastActions(Player player) {
        List<Action> lastActions = Lists.newArrayList();
        for (int i = actions.size() - 1; i >= 0; i--) {
            Action action = actions.get(i);
            if (!(action instanceof DealHoleCards)) { lastActions.add(action); }
            if (action.getPlayer() == player && !(action instanceof DealHoleCards) && !(action instanceof Post)
                    && !(action instanceof Show) && !(action instanceof Tie) && !(action instanceof Win) && !(action instanceof Refund)) {
                break;
            }
        }
        Collections.reverse(lastActions);
        return lastActions;
    }
    
    /**
     * All log entries attributed to the player, oldest first, including its Post and
     * DealHoleCards.
     */
    private List<Action> getLastPlayerActions(Player player) {
        List<Action> lastActions = Lists.newArrayList();
        for (int i = actions.size() - 1; i >= 0; i--) {
            Action action = actions.get(i);
            if (action.getPlayer() == player) { lastActions.add(action); }
        }
        Collections.reverse(lastActions);
        return lastActions;
    }

    /**
     * Returns the player's action if some legal template supports it and accepts it. Otherwise it
     * substitutes a legal Check, or failing that a legal Fold, of the same class as a template. If
     * neither fits, it throws.
     */
    private Action legalize(Action possibleAction, List<Action> legalActions) {
        Player player = possibleAction.getPlayer();
        
        for (Action legal : legalActions) {
            if (possibleAction.supportsCheckLegal(legal) && possibleAction.isLegal(legal)) {
                return possibleAction;
            }
        }
        
        
        if (parameters.displayIllegalActions) {
            handLogger.logComment("ILLEGAL ACTION: " + possibleAction);
        }

        // Now, check and fold should be legal. Otherwise, something's gone horribly wrong.
        Action[] testActions = new Action[] {new Check(player), new Fold(player)};
        for (Action action : testActions) {
            for (Action legal : legalActions) {
                if (action.getClass().equals(legal.getClass()) && action.isLegal(legal)) {
                    return action;
                }
            }   
        }
        
        throw new RuntimeException("Cases in legalize possibleAction " + possibleAction + " and legal actions " + legalActions);
    }
    
    /**
     * Largest stack plus pip among the other unfolded seats, all-in players included: the most any
     * opponent can still match this street. It is 0 if all others have folded.
     */
    private int getLargerOpponentStack(Player p) {
        int max = 0;
        for (Player pl : seats) {
            if (pl != p && !pl.folded) {
                if (pl.getStack() + pl.getPip() > max) {
                    max = pl.getStack() + pl.getPip();
                } 
            }
        }
        return max;
    }
    
    /**
     * Minimum bet: one big blind, or the player's whole reachable amount if smaller.
     */
    private int calculateMinBet(Player player) {
        return Math.min(player.getStack() + player.getPip(), bb);
    }
    
    /**
     * Maximum bet: the pot, including any side pot, capped by the player's reach and the largest
     * opponent. For example, with pot 60, reach 200 and opponent 150, the maximum bet is 60.
     */
    private int calculateMaxBet(Player player) {
        int inPot = pot + sidePot;
        int allIn = player.getPip() + player.getStack();
        return Math.min(inPot, Math.min(allIn, getLargerOpponentStack( player)));
    }
    
    /**
     * Pot-sized maximum raise total. It returns -1 when the previous bet or raise already matches
     * or exceeds the player's reach. The branch is chosen from the last action, with one fold
     * skipped.
     */
    private int calculateMaxRaise(Player player) {
        int inPot = pot + sidePot;
        int allIn = player.getPip() + player.getStack();

        Action previous = actions.get(actions.size() - 1);
        if (previous instanceof Fold) {
            previous = actions.get(actions.size() - 2);
        }
        if (previous instanceof DealHoleCards) {
            return Math.min(inPot, allIn);
        }
        else if (previous instanceof Check || previous instanceof Deal) {
            return Math.min(inPot, Math.min(allIn, getLargerOpponentStack( player)));
        }
        else if (previous instanceof Bet) {
            if (((Bet)previous).getAmount() >= allIn) {
                return -1;
            }
            // The pot already includes the bet, so with a pot of 70 before a 30 bet, the maximum
            // raise is 2 * 30 + 100 = 160, the total after calling 30 and then raising by the 130
            // in the pot.
            return Math.min(2 * ((Bet)previous).getAmount() + inPot, Math.min(allIn,getLargerOpponentStack( player)));
        }
        else if (previous instanceof Raise) {
            int amountPrevious = ((BettingAction)previous).getAmount();
            if (amountPrevious >= allIn) {
                return -1;
            }
            // The player's pip is subtracted because those chips are already counted in the pot.
            return Math.min(amountPrevious * 2 + inPot - player.getPip(), Math.min(allIn, getLargerOpponentStack( player)));
        }
        else if (previous instanceof Call) {
            int callAmount = ((Call)previous).getAmount();
            int previousAmount = 0;

            Action previous1 = actions.get(actions.size() - 2);
            if (previous1 instanceof BettingAction) { previousAmount = ((BettingAction)previous1).getAmount(); }

            // As in getLegalActions, a short call does not lower the amount being raised over.
            int actualCallAmount = Math.max(callAmount, previousAmount);

            return Math.min(actualCallAmount * 2 + inPot - player.getPip(), Math.min(allIn, getLargerOpponentStack( player)));
        }
        else {
            throw new RuntimeException("Cases in calculate max raise failed for player " + player + " with action " + previous);
        }
    }

    /**
     * Minimum raise total: the last bet or raise plus the size of its increase. It returns -1 when
     * the player cannot exceed the last amount. Cases that match none of the branches throw.
     */
    private int calculateMinRaise(Player player) {
        boolean folded = false;
        int minBet = bb;
        int allIn = player.getPip() + player.getStack();
        
        if (actions.size() == 0) { return minBet; }

        Action previous = actions.get(actions.size() - 1);
        Action previous1 = actions.get(actions.size() - 2);
        if (previous instanceof Fold) {
            previous = actions.get(actions.size() - 2);
            folded = true;
        }
        if (previous instanceof Post) {
            return Math.min(2 * bb, Math.min(allIn,getLargerOpponentStack( player)));
        }
        else if (previous instanceof Check || previous instanceof Deal) {
            return Math.min(minBet, Math.min(allIn,getLargerOpponentStack( player)));
        }
        else if (previous instanceof Bet) {
            if (((Bet) previous).getAmount() >= allIn) {
                return -1;
            }
            return Math.min(2 * ((Bet) previous).getAmount(), Math.min(allIn, getLargerOpponentStack( player)));
        }
        else if (previous instanceof Raise) {
            Action second = actions.get(actions.size() - 2);
            Action third = actions.get(actions.size() - 3);
            if(folded){
                second = actions.get(actions.size() - 3);
                third = actions.get(actions.size() - 4);
            }
            int amountPrevious = ((BettingAction) previous).getAmount();
            
            if (amountPrevious >= allIn) { return -1; }

            if (second instanceof DealHoleCards) {
                // A raise right after the hole cards is measured against bb. For example, with bb
                // 10, a raise to 30 makes the minimum re-raise 50.
                return Math.min(amountPrevious + (amountPrevious - bb), Math.min(allIn, getLargerOpponentStack( player)));
            } 
            else if (second instanceof Call || second instanceof Raise || second instanceof Bet) {
                int amountPrevious2 = ((BettingAction) second).getAmount();
                // The increase is measured against the action before the raise. For example, a bet
                // of 20 raised to 50 sets the minimum at 80.
                return Math.min(amountPrevious + (amountPrevious - amountPrevious2), Math.min(allIn, getLargerOpponentStack( player)));
            }
            else if (second instanceof Fold) {
                if (third instanceof DealHoleCards) {
                    return Math.min(amountPrevious + (amountPrevious - bb), Math.min(allIn, getLargerOpponentStack( player)));
                }
                int amountPrevious3 = ((BettingAction) third).getAmount();
                return Math.min(amountPrevious + (amountPrevious - amountPrevious3), Math.min(allIn, getLargerOpponentStack( player)));
            }
        }
        else if (previous instanceof Call) {
            int callAmount = 0;
            int callAmount1 = ((Call) previous).getAmount();
            Action previous2 = actions.get(actions.size() - 3);
            if (previous1 instanceof BettingAction) { callAmount = ((BettingAction) previous1).getAmount();}
            int actualCallAmount = Math.max(callAmount1, callAmount);
            // A short all-in call behind an opening raise leaves the minimum at twice that raise
            // minus bb. For example, a raise to 30 and an all-in call for 20 give 50.
            if (previous2 instanceof DealHoleCards && actualCallAmount > callAmount1) {
                return Math.min(callAmount * 2 - bb, Math.min(allIn, getLargerOpponentStack( player)));
            }

            else if (previous1 instanceof DealHoleCards) {
                return Math.min(2 * bb, Math.min(allIn, getLargerOpponentStack( player)));
            } 
            else if (previous1 instanceof Bet) {
                int amountPrevious = ((BettingAction) previous1).getAmount();
                return Math.min(2 * amountPrevious, Math.min(allIn, getLargerOpponentStack( player)));
            } 
            else if (previous1 instanceof Raise) {
                int amountPrevious = ((BettingAction) previous1).getAmount();
                if (previous2 instanceof DealHoleCards) {
                    return Math.min(amountPrevious * 2 - bb, Math.min(allIn, getLargerOpponentStack( player)));
                }
                // After a raise and a call, the increase is measured against the entry before the
                // raise. For example, 30 raised to 80 and called gives a minimum of 130.
                return Math.min(2 * amountPrevious - ((BettingAction) previous2).getAmount(), Math.min(allIn, getLargerOpponentStack( player)));
            }
        }
        throw new RuntimeException("Cases in calculate min raise failed for player " + player + " with action " + previous);
    }

    private int calculateRefund() {
        Action fold = actions.get(actions.size() - 1);
        assert fold instanceof Fold;

        Action previous = actions.get(actions.size() - 2);
        if (!(previous instanceof BettingAction)) { return 0; }
        if (previous instanceof Bet) { return ((Bet) previous).getAmount(); }

        assert previous instanceof Raise;

        Action previous2 = actions.get(actions.size() - 3);
        if (previous2 instanceof BettingAction) {
            return ((Raise) previous).getAmount() - ((BettingAction) previous2).getAmount();
        }

        assert previous2 instanceof DealHoleCards;

        return ((Raise) previous).getAmount() - bb;
    }

    /**
     * Moves one seat on, and one more if that seat is folded or all in. It checks only that one
     * extra seat. For example, from seat 2 with seat 0 folded, it returns 1.
     */
    private int nextSeat(int playerSeat) {
        int seat = (playerSeat + 1) % 3;

        if (this.seats[seat].folded || this.seats[seat].allIn) {
            seat = (seat + 1)  % 3;
        }
        return seat;
    }
    
    /**
     * A player not in seat 0 or 1 maps to seat 2.
     */
    private int getSeat(Player player) {
        if (this.seats[0] == player) { return 0; }
        if (this.seats[1] == player) { return 1; }
        return 2;
    } 
    
    /**
     * Folded seats, busted players included, in seat order.
     */
    private Player[] getFolded(){
        ArrayList<Player> folded = new ArrayList<Player>();
        for(Player p : seats){
            if(p.folded){
                folded.add(p);
            }
        }
        Player[] p = new Player[folded.size()];
        for(int i = 0; i < folded.size(); i++){
            p[i] = folded.get(i);
        }
        return p;
    }
    
    private int getFoldedNum(){
        ArrayList<Player> folded = new ArrayList<Player>();
        for(Player p : seats){
            if(p.folded){
                folded.add(p);
            }
        }
        Player[] p = new Player[folded.size()];
        for(int i = 0; i < folded.size(); i++){
            p[i] = folded.get(i);
        }
        return p.length;
    }
    
    /**
     * Counts seats flagged allIn, including players marked by getLegalActions when no raise was
     * possible.
     */
    private int getAllInNum(){
        ArrayList<Player> allIn = new ArrayList<Player>();
        for(Player p : seats){
            if(p.allIn){
                allIn.add(p);
            }
        }
        Player[] p = new Player[allIn.size()];
        for(int i = 0; i < allIn.size(); i++){
            p[i] = allIn.get(i);
        }
        return p.length;
    }

    /**
     * Counts blinds that posted all in this hand.
     */
    private int getPostAllInNum(){
        ArrayList<Player> allIn = new ArrayList<Player>();
        for(Player p : seats){
            if(p.postAllIn){
                allIn.add(p);
            }
        }
        Player[] p = new Player[allIn.size()];
        for(int i = 0; i < allIn.size(); i++){
            p[i] = allIn.get(i);
        }
        return p.length;
    }
    
    /**
     * First seat with a blind posted all in, or null if there is none. Callers use it only after
     * checking that exactly one exists.
     */
    private Player getPostAllInPlayer(){
        for(Player p : seats){
            if(p.postAllIn){
                return p;
            }
        }
        return null;
    }
    
    /**
     * First seat flagged allIn, or null if there is none. checkSidePot uses it only when exactly
     * one exists.
     */
    private Player getAllInPlayer(){
        for(Player p : seats){
            if(p.allIn){
                return p;
            }
        }
        return null;
    }
    
    /**
     * Returns a new list, so callers cannot change the log through it; the Action objects
     * themselves are shared.
     */
    public List<Action> viewActions(){
        return Lists.newArrayList(actions);
    }
}
