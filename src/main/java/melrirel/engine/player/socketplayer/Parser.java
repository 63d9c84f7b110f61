package melrirel.engine.player.socketplayer;

import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.BettingAction;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.engine.player.Player;

/**
 * Turns actions into the one-token form of the socket protocol and bot replies back into actions.
 * A token is the action name and its fields joined by colons, such as FOLD, CALL:2, RAISE:4 (a
 * raise to 4), or RAISE:4:12 for a legal raise from 4 to 12. Past actions end with the player's
 * name, such as CALL:2:one.
 */
public class Parser {

    public static String actionToString(Action action, boolean withPlayer) {
        String ret = action.getClass().getSimpleName().toUpperCase();
        if (action instanceof LegalBet) {
            ret = "BET:" + ((LegalBet) action).getMinBet() + ":" + ((LegalBet) action).getMaxBet();
        } else if (action instanceof LegalRaise) {
            ret = "RAISE:" + ((LegalRaise) action).getMinRaise() + ":" + ((LegalRaise) action).getMaxRaise();
        } else if (action instanceof BettingAction) {
            ret += ":" + ((BettingAction) action).getAmount();
        } else if (action instanceof Deal) {
            ret += ":" + ((Deal) action).getRound();
        } else if (action instanceof Show) {
            ret += ":" + Card.toString(((Show) action).getCards().getCards());
        } else if (action instanceof Refund) {
            ret += ":" + ((Refund) action).getAmount();
        } else if (action instanceof Tie) {
            ret += ":" + ((Tie) action).getAmount();
        } else if (action instanceof Win) {
            ret += ":" + ((Win) action).getAmount();
        }
        if (withPlayer) {
            ret += ":" + action.getPlayer().getPlayerName();
        }
        return ret;
    }

    /**
     * Reads a reply or a legal action for the given player. Only the first line counts, and names
     * are case-sensitive. A bare CALL takes the amount of the legal call, when legalActions holds
     * one. Anything that names no action is a Fold.
     */
    public static Action stringToAction(String string, Player player, List<Action> legalActions) {
        String[] fields = string.split("\n", -1)[0].split(":", -1);
        try {
            if (fields.length == 1 && fields[0].equals("CHECK")) {
                return new Check(player);
            } else if (fields.length == 1 && fields[0].equals("CALL") && legalActions != null) {
                for (Action legal : legalActions) {
                    if (legal instanceof Call) {
                        return new Call(player, ((Call) legal).getAmount());
                    }
                }
            } else if (fields.length == 2 && fields[0].equals("CALL")) {
                return new Call(player, Integer.parseInt(fields[1]));
            } else if (fields.length == 2 && fields[0].equals("BET")) {
                return new Bet(player, Integer.parseInt(fields[1]));
            } else if (fields.length == 2 && fields[0].equals("RAISE")) {
                return new Raise(player, Integer.parseInt(fields[1]));
            } else if (fields.length == 3 && fields[0].equals("BET")) {
                return new LegalBet(player, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
            } else if (fields.length == 3 && fields[0].equals("RAISE")) {
                return new LegalRaise(player, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
            }
        } catch (NumberFormatException e) {
            // falls through to a fold
        }
        return new Fold(player);
    }
}
