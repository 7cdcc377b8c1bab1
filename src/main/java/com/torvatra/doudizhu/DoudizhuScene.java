/*
 * Runs a three-seat card table as one scene. createScene resets the shared state, builds the
 * layers and seats, and loads the map; onLayer and onSprite then place images, buttons and status
 * sprites. update drives a frame-based state machine chosen by gameState through dealing, bidding,
 * grabbing, play and the result screen, and player input arrives in onCommand under button names.
 * Cards are chosen by setting each PlayerPiece's selected flag, both by the hint code and by the
 * computer move pickers selectLeadCards and selectFollowCards; playTurn reads the flagged cards,
 * checks them against lastPlayedCards with the rank tests, and moves them out of the hand. Most
 * table state is static, so the static helpers read and change it directly. The group finders peel
 * a copied hand in a fixed order (rocket, bombs, triple chains, triples, straights, pair chains,
 * pairs, singles) and only see groups whose equal ranks sit next to each other.
 */
package com.torvatra.doudizhu;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.Vector;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.TextPainter;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.DigitSprite;
import jjx.game.commn.RandomUtil;
import jjx.game.commn.TextLabel;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.TextSprite;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Stage;
import jjx.game2d.Texture;

/**
 * The card table. A card's value keeps its rank in the high bits (value >> 4) and its suit in
 * the low four bits; rank 13 is the two, ranks 14 and 15 are the jokers.
 */
public final class DoudizhuScene extends BaseMapScene implements ClickListener {
    /**
     * Set from curCallPoint when bidding ends, in the same step that multiplies bombMultiplier by
     * it; createScene puts it back to 0 for each new table.
     */
    public static int finalCallPoint;
    public static boolean spring;
    /**
     * Layer for call, pass and effect sprites. It is static so that the static playTurn and
     * playBombEffect can add flying items and explosions to it without a scene reference.
     */
    public static Scene spriteLayer;
    /**
     * Step of the bidding sequence run by update in state 2: 0, 1 and 2 each give the call to one
     * seat, and 3 ends bidding. The three-point button jumps it straight to 3, and chooseCallPoint
     * treats 3 as the last seat's turn, since update raises it before asking that seat to call.
     */
    public static int bidPhase;
    public static DigitSprite[] propMeters;
    /**
     * Shows bombMultiplier; initBoard sets it to 1 and endBidding refreshes it once the call point
     * has been applied.
     */
    public static DigitSprite multipleMeter;
    public static DigitSprite goldMeter;
    public static Scene infoLayer;
    /**
     * Cards left in the right seat's hand. It is hidden when initBoard builds it, and playTurn
     * refreshes it after every accepted play.
     */
    public static DigitSprite rightCounter;
    /**
     * Cards left in the left seat's hand, built and refreshed the same way as rightCounter but
     * with alignment 2 instead of 0.
     */
    public static DigitSprite leftCounter;
    /**
     * Frames spent in state 1. Bidding starts on the frame that lifts it to 31, and it goes back
     * to 0 at that point.
     */
    public static int idleTicks;
    /**
     * Unplayed cards per rank for the card record, indexed by length minus rank. With 15 entries,
     * rank 15 lands at index 0, rank 14 at 1, rank 13 at 2 and rank 1 at 14. That is why initBoard
     * starts the array with two 1s for the jokers followed by thirteen 4s.
     */
    public static int[] cardCounts;
    /**
     * One meter per cardCounts entry, drawn as children of the cardRecord sprite and rewritten
     * after each played card.
     */
    public static DigitSprite[] cardCountMeters;
    /**
     * Frame counter for state 0. CardDealer.dealCards runs on the frame that lifts it past 5, so
     * once every six frames.
     */
    public static int animTick;
    /**
     * Selects what update does each frame: 0 deals, 1 waits before bidding, 2 bids, 3 plays, 4
     * shows the result and 5 runs the landlord grab. createScene starts it at -1, which the switch
     * in update ignores until the start button sets 0.
     */
    public static int gameState;
    /**
     * The three seats in the order myPlayer, leftPlayer, rightPlayer, as createScene adds them.
     * Turn order comes from the seat types through findNextPlayer, not from this list order.
     */
    public static Vector players;
    /**
     * The human seat, type 3. leftPlayer is type 0 and rightPlayer type 1, and those types drive
     * findNextPlayer, findPrevPlayer and the grab branches that test type 3.
     */
    public static PlayerSeat myPlayer;
    public static PlayerSeat leftPlayer;
    public static PlayerSeat rightPlayer;
    /**
     * Cards of the last accepted play. Empty means the current seat leads. Every follow check,
     * hint search and attachKickers branch reads its size or shape, and playTurn refills it with
     * the new play.
     */
    public static Vector lastPlayedCards;
    /**
     * Type of the seat that made the last play. playTurn writes -1 and then the seat's type for
     * each card it moves, and createScene resets it to 0.
     */
    public static int lastPlayerIndex;
    /**
     * When true, update also calls playOut for myPlayer, so the human seat is played the same way
     * as the computer seats.
     */
    public static boolean autoPlay;
    public static boolean isPaused;
    /**
     * Hint cursors for markHint, one per shape. Each holds the index last returned by
     * pickHintStart or stepped by markHint, and button_cp resets them all to 0 after the player's
     * play is accepted.
     */
    public static int singleHintIndex;
    public static int pairHintIndex;
    public static int tripleChainHintIndex;
    public static int tripleHintIndex;
    public static int triplePairHintIndex;
    public static int tripleSingleHintIndex;
    public static int straightHintIndex;
    public static int bombHintIndex;
    public static int extraHintIndex;
    public static int planeWingsHintIndex;
    public static int backupHintIndex;
    public static short[] bottomCards = new short[3];
    public static int dealerIndex = 0;
    /**
     * When false, button_cp only clears the player's marks and ends the turn without playing, and
     * button_tsp gives no hint.
     */
    public static boolean isPlaying = true;
    /**
     * Stake multiplier. createScene sets it to 1, endBidding multiplies it by the final call, and
     * each grab, bomb or rocket doubles it. A call of 3, then one grab and one bomb, give 1 × 3 ×
     * 2 × 2 = 12.
     */
    public static int bombMultiplier = 1;
    /**
     * Highest call so far. The call buttons raise it with Math.max, so a lower call never lowers
     * it, and update disables the call buttons that would not beat it.
     */
    public static int curCallPoint = 0;
    public static int rotateIndex = 0;
    public static byte roundFlag = 0;
    public Scene startLayer;
    public Scene callLayer;
    public Scene actionLayer;
    /**
     * Seat whose turn it is to call. beginBidding sets it, and bidding steps 1 and 2 move it on
     * with findNextPlayer.
     */
    public PlayerSeat activePlayer;
    /**
     * Time of the last bidding step. update advances bidding only once more than 1000 ms have
     * passed since it, and each call button restarts it.
     */
    public long phaseStartTime;
    /**
     * False while the game waits for the player's call button. Each call button sets it true
     * again, so the one-second steps resume from the time of the button press.
     */
    public boolean phaseRunning;
    public DigitSprite beanMeter;
    /**
     * Frames counted in state 4. Every seat's cards are revealed on the first frame, and the
     * result screen is added when it reaches 140.
     */
    public int roundTicks;
    public Scene extraLayer;
    public Scene grabLayer;
    /**
     * Holds the button_shanlmp prop button. It is hidden after the prop is used, after an accepted
     * play and after a pass.
     */
    public Scene showCardLayer;
    /**
     * The card record image that onLayer takes from the map layer jipaiqic.png. initBoard hangs
     * the cardCountMeters on it, so the map has to load before initBoard runs.
     */
    public ImageSprite cardRecord;
    public Scene chatLayer;
    public TextSprite levelLabel;
    public DigitSprite winStreakMeter;
    public DigitSprite[] propCountMeters;
    /**
     * True while the notice slides from its resting place at y 100 down to y 140, where it is
     * hidden.
     */
    public boolean noticeLeaving;
    /**
     * Holds two different counts. While the notice rests at y 100 it counts frames up to 200.
     * While the notice is hidden it holds the random wait, in milliseconds, before the next
     * notice.
     */
    public int noticeCounter;
    /**
     * Clock time at which the notice was last hidden. update compares the current time with this
     * value plus noticeCounter.
     */
    public long noticeStart;
    /**
     * Set when any seat grabs the landlord role; endBidding resets it to false before the grab
     * phase begins.
     */
    public boolean landlordGrabbed;
    /**
     * Frames since the last grab step in state 5. A step runs when it passes 90, and the grab
     * buttons reset it so the next step waits a full interval.
     */
    public int idleCounter;
    public Scene rootLayer;
    public TextLabel broadcastLabel;

    /**
     * Returns pairs of adjacent equal-rank cards and skips any four of a kind. A triple still
     * gives one pair from its first two cards: for ranks 7 7 7 5 the pair 7 7 is taken and the
     * scan resumes at the third 7, while 9 9 9 9 is jumped over whole. Used for type 3 hints,
     * where a pair may be split from a triple.
     */
    private static Vector findPairsOutsideQuads(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i + 1 < cards.size()) {
                PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                if (card1.value >> 4 == card2.value >> 4) {
                    boolean isPair;
                    // A four of a kind can only start here when at least four cards remain from i;
                    // nearer the end a matching pair is taken as it is.
                    if (i + 3 < cards.size()) {
                        PlayerPiece card3 = (PlayerPiece) cards.elementAt(i + 2);
                        PlayerPiece card4 = (PlayerPiece) cards.elementAt(i + 3);
                        if (card1.value >> 4 == card2.value >> 4 && card2.value >> 4 == card3.value >> 4
                                && card3.value >> 4 == card4.value >> 4) {
                            // Jumps to the fourth card of the four; the loop's own i++ then moves
                            // past it.
                            i += 3;
                            isPair = false;
                        } else {
                            isPair = true;
                        }
                    } else {
                        isPair = true;
                    }
                    if (isPair) {
                        Vector pair = new Vector<>();
                        pair.addElement(card1);
                        pair.addElement(card2);
                        result.addElement(pair);
                        // Skips the pair's second card so it is not paired again with the card
                        // after it.
                        i++;
                    }
                }
            }
        }
        return result;
    }

    // Insertion sort of card groups, highest first card first.
    private static Vector sortGroups(Vector groups) {
        // Starts at 1 because a one-group prefix is already in order. Groups are compared by their
        // first card only.
        for (int i = 1; i < groups.size(); i++) {
            Vector group = (Vector) groups.elementAt(i);
            PlayerPiece card = (PlayerPiece) group.elementAt(0);
            int j = i - 1;
            do {
                // Shifting the rank bits back up and joining the suit bits rebuilds the card value
                // itself, so the key orders by rank first and by suit second.
                int rankBits = card.value >> 4 << 4;
                int key = card.value & 0xf | rankBits;
                int otherRankBits = ((PlayerPiece) ((Vector) groups.elementAt(j)).elementAt(0)).value >> 4 << 4;
                if (key <= (((PlayerPiece) ((Vector) groups.elementAt(j)).elementAt(0)).value & 0xf | otherRankBits)) {
                    break;
                }
                // Shifts a lower group one place to the right to open a slot for group.
                groups.setElementAt(groups.elementAt(j), j + 1);
                j--;
            } while (j != -1);
            groups.setElementAt(group, j + 1);
        }
        // The same vector, reordered in place from highest first card to lowest.
        return groups;
    }

    /**
     * Returns each rank-12 card as its own one-card group and stops once four are found. scoreHand
     * uses the count.
     */
    private static Vector findAces(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            if (card.value >> 4 == 12) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
                if (result.size() >= 4) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * java.util.Timer runs DealCardsTask on its own background thread one second later, not inside
     * update. Each call starts a new Timer, which the task cancels once it has run.
     */
    private void dealBottomCardsLater() {
        Timer timer = new Timer();
        timer.schedule(new DealCardsTask(this, timer), 1000L);
    }

    /**
     * Returns the first rank-14 card as a one-card group, or an empty list. scoreHand calls it
     * after removing the rocket, so it only counts when the hand lacks the other joker.
     */
    private static Vector findLowJoker(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            if (card.value >> 4 == 14) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
                break;
            }
        }
        return result;
    }

    /**
     * Asks for confirmation before leaving the table; StartGameListener is handed to the dialog
     * for the answer. Both the quit button and any key press come here.
     */
    private void confirmQuit() {
        ConfirmDialog.getInstance().showDialog(this, "tishimap", "\u662f\u5426\u9000\u5f53\u524d\u724c\u5c40?", 3,
                new StartGameListener(this));
    }

    /**
     * Returns the first rank-15 card as a one-card group, or an empty list; scoreHand uses it the
     * same way as findLowJoker.
     */
    private static Vector findHighJoker(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            if (card.value >> 4 == 15) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
                break;
            }
        }
        return result;
    }

    /**
     * Returns true once two cards above rank 13, that is both jokers, have been seen. It returns
     * as soon as the second one is counted.
     */
    private static boolean hasTwoJokers(Vector cards) {
        int size = cards.size();
        int jokers = 0;
        for (int i = 0; i < size; i++) {
            if (((PlayerPiece) cards.elementAt(i)).value >> 4 > 13) {
                jokers++;
            }
            if (jokers == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the rank of a play built from a run of fours with wings, or -1. It needs at least
     * eight cards, at least two fours of consecutive ranks, and either as many single ranks or as
     * many pairs as twice the number of fours. For 9999 8888 7 6 5 4 the two fours need 2 × 2 = 4
     * singles and the result is 9; 9999 8888 6 4 has only two singles and gives -1.
     */
    private static int quadChainRank(Vector cards) {
        if (cards.size() >= 8) {
            Vector quads = new Vector<>();
            for (int i = 0; i < cards.size(); i++) {
                if (i + 3 < cards.size()) {
                    PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                    PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                    PlayerPiece card3 = (PlayerPiece) cards.elementAt(i + 2);
                    PlayerPiece card4 = (PlayerPiece) cards.elementAt(i + 3);
                    // Four adjacent cards of one rank form a four; i then jumps past them so the
                    // same four is never counted twice.
                    if (card1.value >> 4 == card2.value >> 4 && card2.value >> 4 == card3.value >> 4
                            && card3.value >> 4 == card4.value >> 4) {
                        Vector quad = new Vector<>();
                        quad.addElement(card1);
                        quad.addElement(card2);
                        quad.addElement(card3);
                        quad.addElement(card4);
                        quads.addElement(quad);
                        i += 3;
                    }
                }
            }
            Vector chain = new Vector<>();
            Vector chainCards = new Vector<>();
            // Every entry added to chain is the same chainCards vector, so chain.size() counts the
            // fours in the run while chainCards holds all their cards in order.
            for (int i = 0; i < quads.size(); i++) {
                Vector quad = (Vector) quads.elementAt(i);
                PlayerPiece card1 = (PlayerPiece) quad.elementAt(0);
                PlayerPiece card2 = (PlayerPiece) quad.elementAt(1);
                PlayerPiece card3 = (PlayerPiece) quad.elementAt(2);
                PlayerPiece card4 = (PlayerPiece) quad.elementAt(3);
                if (chain.size() - 1 >= 0) {
                    Vector last = (Vector) chain.elementAt(chain.size() - 1);
                    // Compares the last card collected so far with this four's last card; the run
                    // stops at the first gap in rank.
                    if ((((PlayerPiece) last.elementAt(last.size() - 1)).value >> 4) - (card4.value >> 4) != 1) {
                        break;
                    }
                }
                chainCards.addElement(card1);
                chainCards.addElement(card2);
                chainCards.addElement(card3);
                chainCards.addElement(card4);
                chain.addElement(chainCards);
            }
            if (chain.size() <= 0) {
                return -1;
            }
            int quadCount = chain.size();
            Vector lastEntry = (Vector) chain.elementAt(chain.size() - 1);
            // Element 3 of chainCards is the last card of the first, highest four, so its rank is
            // the one returned.
            PlayerPiece topQuadCard = (PlayerPiece) lastEntry.elementAt(3);
            if (quadCount >= 2) {
                // The wings must be single ranks or pairs, two per four: two fours need four
                // singles or four pairs.
                if (findSingles(cards).size() == quadCount * 2) {
                    return topQuadCard.value >> 4;
                }
                if (findPairs(cards).size() == quadCount * 2) {
                    return topQuadCard.value >> 4;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns the cards whose rank appears once in the list, each as a one-card group, comparing
     * every card with every other in quadratic time. Unlike findSingleRanks it keeps the jokers
     * when both are present; quadChainRank uses it to count wings.
     */
    private static Vector findSingles(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            boolean unique = true;
            for (int j = 0; j < cards.size(); j++) {
                PlayerPiece other = (PlayerPiece) cards.elementAt(j);
                if (!card.equals(other) && card.value >> 4 == other.value >> 4) {
                    unique = false;
                }
            }
            if (unique) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
            }
        }
        return result;
    }

    /**
     * Returns the cards flagged selected as a flat list rather than groups. The list is new, so
     * clearing it later leaves the flags alone.
     */
    private static Vector findMarkedCards(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            if (card.selected) {
                result.addElement(card);
            }
        }
        return result;
    }

    // Pairs that are left after rockets, bombs, triple chains, triples, straights and pair chains are taken out.
    private static Vector findLeftoverPairs(Vector cards) {
        // Works on a copy because removeCards edits its first argument and returns that same
        // vector. Every later step narrows this one copy and never touches the hand.
        Vector rest = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            rest.addElement(cards.elementAt(i));
        }
        Vector noRocket = removeCards(rest, findRocket(rest));
        Vector bombs = findBombs(noRocket);
        Vector noBombs = removeCards(noRocket, bombs);
        Vector tripleChains = findTripleChains(noBombs, 0, false);
        Vector noTripleChains = removeCards(noBombs, tripleChains);
        Vector triples = findTriples(noTripleChains);
        Vector noTriples = removeCards(noTripleChains, triples);
        Vector straights = findStraights(noTriples, 0, false);
        Vector noStraights = removeCards(noTriples, straights);
        Vector pairChains = findPairChains(noStraights, 0, false);
        Vector noPairChains = removeCards(noStraights, pairChains);
        Vector pairs = findPairs(noPairChains);
        removeCards(noPairChains, pairs);
        return pairs;
    }

    // Steps back to the previous hint, skipping hints whose ranks are part of a bomb, and marks it.
    private static int pickHintStart(int current, Vector hints) {
        int k = 0;
        // Steps back from the cursor and wraps: a cursor of 0 moves to the last hint, which for a
        // hand in rank order is the lowest group that beats the last play. Against a single below
        // 3, with hints [5555, 9, 5, 3], successive presses give 3, then 9 (the 5 shares its rank
        // with the bomb, so it steps back once more), then the bomb itself.
        int index = current - 1;
        if (index < 0) {
            index = hints.size() - 1;
        }
        // Guards against a cursor left over from a longer hint list by sending it to the front.
        if (index > hints.size() - 1) {
            index = 0;
        }
        Vector selected = (Vector) hints.elementAt(index);
        // First pass: for each four-card hint other than the chosen one, a shared rank moves the
        // choice back one more place, so a single or pair is not broken out of a bomb. A bomb is
        // not tested against itself because of the equals check.
        for (int i = 0; i < hints.size(); i++) {
            Vector other = (Vector) hints.elementAt(i);
            if (other.size() == 4 && !other.equals(selected)) {
                int j = 0;
                while (true) {
                    boolean overlaps;
                    if (j >= selected.size()) {
                        overlaps = false;
                    } else {
                        PlayerPiece card1 = (PlayerPiece) selected.elementAt(j);
                        PlayerPiece card2 = (PlayerPiece) other.elementAt(0);
                        if (card1.value >> 4 != card2.value >> 4) {
                            j++;
                            continue;
                        }
                        overlaps = true;
                    }
                    if (overlaps) {
                        int previous = index - 1;
                        if (previous < 0) {
                            previous = hints.size() - 1;
                        }
                        index = previous > hints.size() - 1 ? 0 : previous;
                    }
                    break;
                }
            }
        }
        // Second pass repeats the test on the new choice, since the first step back can land on
        // another group that shares a bomb's rank.
        Vector reselected = (Vector) hints.elementAt(index);
        for (int i = 0; i < hints.size(); i++) {
            Vector other = (Vector) hints.elementAt(i);
            if (other.size() == 4 && !other.equals(reselected)) {
                int j = 0;
                while (true) {
                    boolean overlaps;
                    if (j >= reselected.size()) {
                        overlaps = false;
                    } else {
                        PlayerPiece card1 = (PlayerPiece) reselected.elementAt(j);
                        PlayerPiece card2 = (PlayerPiece) other.elementAt(0);
                        if (card1.value >> 4 != card2.value >> 4) {
                            j++;
                            continue;
                        }
                        overlaps = true;
                    }
                    if (overlaps) {
                        index--;
                        if (index < 0) {
                            index = hints.size() - 1;
                        }
                        if (index > hints.size() - 1) {
                            index = 0;
                        }
                    }
                    break;
                }
            }
        }
        Vector chosen = (Vector) hints.elementAt(index);
        // Marks the chosen cards without clearing earlier marks; markHint clears them first.
        for (; k < chosen.size(); k++) {
            ((PlayerPiece) chosen.elementAt(k)).selected = true;
        }
        return index;
    }

    // Rockets and bombs first, then groups of the given type that beat the last played cards.
    public static Vector findHints(Vector cards, int type) {
        int i = 0;
        Vector found = null;
        Vector hints = new Vector<>();
        // Type 6 leaves out the rocket and type 5 skips this bomb pass, since the switch below
        // collects and rank-filters bombs for type 5 itself. Rockets and bombs added here skip
        // isBetterHint, so they are always offered.
        if (type != 6) {
            found = findRocket(cards);
            for (int j = 0; j < found.size(); j++) {
                hints.addElement(found.elementAt(j));
            }
        }
        if (type != 5) {
            found = findBombs(cards);
            for (int j = 0; j < found.size(); j++) {
                hints.addElement(found.elementAt(j));
            }
        }
        // Empties the list object but not the groups already copied into hints. For type 13 and
        // any unlisted type, found stays this empty list, so only rockets and bombs come back.
        if (found != null) {
            found.removeAllElements();
        }
        // Type codes: -3 pairs, -2 cards whose rank appears once, 2 one card of each rank, 3 pairs
        // that may come from triples, 5 bombs, 7 straights as long as the last play, 8 pair chains
        // with half as many pairs as the last play has cards, 9 triple chains, 10 triple with
        // pair, 18 plane with wings, 19 triple with single, 20 triples.
        switch (type) {
            case -3:
                found = findPairs(cards);
                break;
            case -2:
                found = findSingleRanks(cards);
                break;
            case 2:
                found = findDistinctRanks(cards);
                break;
            case 3:
                found = findPairsOutsideQuads(cards);
                break;
            case 5:
                found = findBombs(cards);
                break;
            case 7:
                found = findStraights(cards, lastPlayedCards.size(), true);
                break;
            case 8:
                found = findPairChains(cards, lastPlayedCards.size() / 2, true);
                break;
            case 9:
                found = findTripleChains(cards, 0, true);
                break;
            case 10:
                found = findTriplePairs(cards);
                break;
            case 13:
                break;
            case 18:
                found = findPlaneHints(cards, lastPlayedCards.size());
                break;
            case 19:
                found = findTripleSingles(cards);
                break;
            case 20:
                found = findTriples(cards);
                break;
            default:
                break;
        }
        // Only groups that beat lastPlayedCards in the same shape are kept, after the rockets and
        // bombs already in hints.
        for (; i < found.size(); i++) {
            Vector hint = (Vector) found.elementAt(i);
            if (isBetterHint(hint, lastPlayedCards, type)) {
                hints.addElement(hint);
            }
        }
        return hints;
    }

    /**
     * Returns runs of triples whose ranks step down by one, each as one flat group. From each
     * start, triples are appended while the rank step is one, and the first triple may not be rank
     * 13. With exact set, length is the size of the play to match and a run stops at length -
     * length / 5 × 2 cards: 8 and 10 give 6 (two triples), 15 gives 9 and 20 gives 12, leaving out
     * the wings. Without exact, runs of at least six cards, or at least length cards when length
     * is non-zero, are kept.
     */
    private static Vector findTripleChains(Vector cards, int length, boolean exact) {
        Vector triples = findTriples(cards);
        Vector chains = new Vector<>();
        // Starts beyond the last triple leave chain empty, so they add nothing.
        for (int i = 0; i < cards.size(); i++) {
            Vector chain = new Vector<>();
            for (int j = i; j < triples.size(); j++) {
                Vector triple = (Vector) triples.elementAt(j);
                PlayerPiece card1 = (PlayerPiece) triple.elementAt(0);
                PlayerPiece card2 = (PlayerPiece) triple.elementAt(1);
                PlayerPiece card3 = (PlayerPiece) triple.elementAt(2);
                // Without exact, a new run must start below the lowest rank of the run found
                // before it, so runs never share triples.
                if (!exact && chains.size() - 1 >= 0) {
                    Vector lastChain = (Vector) chains.elementAt(chains.size() - 1);
                    PlayerPiece lastCard = (PlayerPiece) lastChain.elementAt(lastChain.size() - 1);
                    if (card3.value >> 4 >= lastCard.value >> 4) {
                        break;
                    }
                }
                // A run starts only at a triple that is not rank 13; a later triple is appended
                // only if it is one rank away from the run's last card.
                if (chain.size() == 0) {
                    if (card1.value >> 4 != 13) {
                        chain.addElement(card1);
                        chain.addElement(card2);
                        chain.addElement(card3);
                    }
                } else {
                    PlayerPiece lastCard = (PlayerPiece) chain.elementAt(chain.size() - 1);
                    if (Math.abs((card3.value >> 4) - (lastCard.value >> 4)) == 1) {
                        chain.addElement(card1);
                        chain.addElement(card2);
                        chain.addElement(card3);
                    }
                }
                // The exact search stops as soon as the run reaches the target size, so a longer
                // run is cut to the length of the play it has to match.
                if (exact && length != 0 && chain.size() == length - length / 5 * 2) {
                    break;
                }
            }
            if (exact) {
                if (length != 0) {
                    if (chain.size() == length - length / 5 * 2) {
                        chains.addElement(chain);
                    }
                } else if (chain.size() >= 6) {
                    chains.addElement(chain);
                }
            } else if (length == 0) {
                if (chain.size() >= 6) {
                    chains.addElement(chain);
                }
            } else if (chain.size() >= length) {
                chains.addElement(chain);
            }
        }
        return chains;
    }

    /**
     * Removes from cards each card that matches a card in groups and returns cards itself, so the
     * peel sequences can chain calls on one copy. A joker matches by rank alone; other cards match
     * by rank and suit.
     */
    private static Vector removeCards(Vector cards, Vector groups) {
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.elementAt(i);
            for (int j = 0; j < group.size(); j++) {
                PlayerPiece card = (PlayerPiece) group.elementAt(j);
                for (int k = 0; k < cards.size(); k++) {
                    PlayerPiece other = (PlayerPiece) cards.elementAt(k);
                    if (card.value >> 4 > 13) {
                        if (card.value >> 4 == other.value >> 4) {
                            cards.removeElementAt(k);
                            // After a removal the index goes back to the front, since the elements
                            // after it have shifted down.
                            k = 0;
                        }
                    } else if (card.value >> 4 == other.value >> 4 && (card.value & 0xf) == (other.value & 0xf)) {
                        cards.removeElementAt(k);
                        k = 0;
                    }
                }
            }
        }
        return cards;
    }

    // Adds singles or pairs to each chain as wings, depending on the size of the last played cards.
    private static Vector attachKickers(Vector hand, Vector singles, Vector pairs, Vector chains) {
        int i = 0;
        // The size of the last play picks the wing kind: 8, 12 and 16 take single cards, 10 and 15
        // take pairs, 20 depends on the first chain, and 0 means the seat leads. Each chain gets
        // chain.size() / 3 wings, one per triple, taken from the end of the singles or pairs list,
        // and the chain vectors are changed in place.
        int size = lastPlayedCards.size();
        if (size == 8) {
            int chainCount = chains.size();
            for (; i < chainCount; i++) {
                Vector chain = (Vector) chains.elementAt(i);
                // A six-card chain gets two wings here, taken from singles indexes size - 1 and
                // size - 2. When there are too few singles the chain is kept as it is, without
                // wings.
                int kickers = chain.size() / 3;
                if (singles.size() >= kickers) {
                    for (int j = singles.size() - 1; j >= singles.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) singles.elementAt(j)).firstElement());
                    }
                }
            }
            return chains;
        }
        if (size == 10) {
            int chainCount = chains.size();
            for (; i < chainCount; i++) {
                Vector chain = (Vector) chains.elementAt(i);
                int kickers = chain.size() / 3;
                if (pairs.size() >= kickers) {
                    // Each wing adds both cards of a pair, so a six-card chain becomes ten cards.
                    for (int j = pairs.size() - 1; j >= pairs.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement());
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).elementAt(1));
                    }
                }
            }
        } else if (size == 12) {
            int chainCount = chains.size();
            for (; i < chainCount; i++) {
                Vector chain = (Vector) chains.elementAt(i);
                int kickers = chain.size() / 3;
                if (singles.size() >= kickers) {
                    for (int j = singles.size() - 1; j >= singles.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) singles.elementAt(j)).firstElement());
                    }
                }
            }
        } else if (size == 15) {
            int chainCount = chains.size();
            for (; i < chainCount; i++) {
                Vector chain = (Vector) chains.elementAt(i);
                int kickers = chain.size() / 3;
                if (pairs.size() >= kickers) {
                    for (int j = pairs.size() - 1; j >= pairs.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement());
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).elementAt(1));
                    }
                }
            }
        } else if (size == 16) {
            int chainCount = chains.size();
            for (; i < chainCount; i++) {
                Vector chain = (Vector) chains.elementAt(i);
                int kickers = chain.size() / 3;
                if (singles.size() >= kickers) {
                    for (int j = singles.size() - 1; j >= singles.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) singles.elementAt(j)).firstElement());
                    }
                }
            }
        } else if (size == 20) {
            // For a 20-card play the size of the first chain decides: 4 takes pairs, 5 takes
            // singles, and any other size adds nothing.
            if (chains.size() > 0) {
                Vector firstChain = (Vector) chains.firstElement();
                if (firstChain.size() == 4) {
                    int chainCount = chains.size();
                    for (; i < chainCount; i++) {
                        Vector chain = (Vector) chains.elementAt(i);
                        int kickers = chain.size() / 3;
                        if (pairs.size() >= kickers) {
                            for (int j = pairs.size() - 1; j >= pairs.size() - kickers; j--) {
                                chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement());
                                chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).elementAt(1));
                            }
                        }
                    }
                } else if (firstChain.size() == 5) {
                    int chainCount = chains.size();
                    for (; i < chainCount; i++) {
                        Vector chain = (Vector) chains.elementAt(i);
                        int kickers = chain.size() / 3;
                        if (singles.size() >= kickers) {
                            for (int j = singles.size() - 1; j >= singles.size() - kickers; j--) {
                                chain.add((PlayerPiece) ((Vector) singles.elementAt(j)).firstElement());
                            }
                        }
                    }
                }
            }
        } else if (size == 0 && chains.size() > 0) {
            // Leading: the wing count comes from the first chain and is applied to every chain.
            // Loose cards are ranks that appear once in the whole hand and are below 13, so twos
            // and jokers are not used as wings here.
            int kickers = ((Vector) chains.firstElement()).size() / 3;
            Vector loose = new Vector<>();
            for (int j = 0; j < hand.size(); j++) {
                PlayerPiece card = (PlayerPiece) hand.elementAt(j);
                int k = 0;
                boolean unique;
                while (true) {
                    if (k >= hand.size()) {
                        unique = true;
                        break;
                    }
                    PlayerPiece other = (PlayerPiece) hand.elementAt(k);
                    if (!card.equals(other) && card.value >> 4 == other.value >> 4) {
                        unique = false;
                        break;
                    }
                    k++;
                }
                if (card.value >> 4 >= 13) {
                    unique = false;
                }
                if (unique) {
                    Vector group = new Vector<>();
                    group.addElement(card);
                    loose.addElement(group);
                }
            }
            // Prefers loose cards, then pairs, then singles; a nine-card chain needs three wings
            // of whichever kind is used.
            if (loose.size() >= kickers) {
                int chainCount = chains.size();
                for (; i < chainCount; i++) {
                    Vector chain = (Vector) chains.elementAt(i);
                    for (int j = loose.size() - 1; j >= loose.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) loose.elementAt(j)).firstElement());
                    }
                }
                return chains;
            }
            if (pairs.size() >= kickers) {
                int chainCount = chains.size();
                for (; i < chainCount; i++) {
                    Vector chain = (Vector) chains.elementAt(i);
                    for (int j = pairs.size() - 1; j >= pairs.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement());
                        chain.add((PlayerPiece) ((Vector) pairs.elementAt(j)).elementAt(1));
                    }
                }
                return chains;
            }
            if (singles.size() >= kickers) {
                int chainCount = chains.size();
                for (; i < chainCount; i++) {
                    Vector chain = (Vector) chains.elementAt(i);
                    for (int j = singles.size() - 1; j >= singles.size() - kickers; j--) {
                        chain.add((PlayerPiece) ((Vector) singles.elementAt(j)).firstElement());
                    }
                }
                return chains;
            }
            // With too few wings of every kind the chains are dropped, so a leading plane without
            // wings is never offered.
            chains = new Vector<>();
            return chains;
        }
        return chains;
    }

    /**
     * Counts one card of its rank as played: rank 13 lowers cardCounts[15 - 13], which is
     * cardCounts[2]. Every meter is then rewritten, not only the one that changed.
     */
    private static void recordPlayedCard(PlayerPiece card) {
        cardCounts[cardCounts.length - (card.value >> 4)]--;
        for (int i = 0; i < cardCountMeters.length; i++) {
            cardCountMeters[i].setValue(cardCounts[i]);
        }
    }

    /**
     * Plays the seat's selected cards if they form a legal play. When leading, any listed shape is
     * legal. When following, the play must have the same size and a higher rank than the last play
     * under a shape test that the last play also fits, or else be the rocket or a bomb not played on
     * the rocket. Returns false with the hand unchanged when nothing is selected or the play is
     * refused.
     */
    public static boolean playTurn(PlayerSeat seat) {
        // Looks for any selected card first; with none, the method returns false without touching
        // anything.
        int i = 0;
        boolean hasSelection;
        while (true) {
            if (i >= seat.getCards().size()) {
                hasSelection = false;
                break;
            }
            if (((PlayerPiece) seat.getCards().elementAt(i)).selected) {
                hasSelection = true;
                break;
            }
            i++;
        }
        if (hasSelection) {
            Vector marked = findMarkedCards(seat.handCards);
            boolean valid;
            // No last play, so this seat leads.
            if (lastPlayedCards.size() == 0) {
                // When the whole hand is one playable group, such as a lone pair or a straight,
                // that group replaces the player's selection and is played.
                Vector groups = splitHands(seat.getCards());
                if (groups.size() == 1) {
                    clearMarks(seat);
                    for (int j = 0; j < ((Vector) groups.elementAt(0)).size(); j++) {
                        ((PlayerPiece) ((Vector) groups.elementAt(0)).elementAt(j)).selected = true;
                    }
                    marked = findMarkedCards(seat.handCards);
                    valid = true;
                } else if (singleRank(marked) == -1 && pairRank(marked) == -1 && bombRank(marked) == -1
                        && tripleRank(marked) == -1 && straightRank(marked) == -1 && tripleSingleRank(marked) == -1
                        && triplePairRank(marked) == -1 && pairChainRank(marked) == -1
                        && tripleChainRank(marked) == -1 && planeWingsRank(marked) == -1
                        && fourWithTwoRank(marked) == -1 && !isRocket(marked) && quadChainRank(marked) == -1) {
                    // The selection is refused only when all thirteen shape tests fail.
                    valid = false;
                } else {
                    valid = true;
                }
            } else {
                // Following: the new play is compared with the shared last play.
                Vector previous = lastPlayedCards;
                if (marked.size() > 0) {
                    // A hand that splits into a bomb plus one other group plays the bomb unless
                    // the last play had four cards; a rocket plus one other group plays the
                    // rocket. In both cases the player's own selection is replaced.
                    Vector groups = splitHands(seat.getCards());
                    if (groups.size() == 2) {
                        if (bombRank((Vector) groups.firstElement()) != -1) {
                            if (previous.size() != 4) {
                                clearMarks(seat);
                                for (int j = 0; j < ((Vector) groups.elementAt(0)).size(); j++) {
                                    ((PlayerPiece) ((Vector) groups.elementAt(0)).elementAt(j)).selected = true;
                                }
                                marked = findMarkedCards(seat.handCards);
                            }
                        } else if (isRocket((Vector) groups.firstElement())) {
                            clearMarks(seat);
                            for (int j = 0; j < ((Vector) groups.elementAt(0)).size(); j++) {
                                ((PlayerPiece) ((Vector) groups.elementAt(0)).elementAt(j)).selected = true;
                            }
                            marked = findMarkedCards(seat.handCards);
                        }
                    }
                }
                // Every rank test returns -1 when its shape does not fit, so a shape counts only
                // when the last play fits it too; equal ranks never pass. A bomb beats any other shape
                // but the rocket.
                if (marked.size() == previous.size()) {
                    valid = singleRank(marked) > singleRank(previous);
                    if (pairRank(previous) != -1 && pairRank(marked) > pairRank(previous)) {
                        valid = true;
                    }
                    if (straightRank(previous) != -1 && straightRank(marked) > straightRank(previous)) {
                        valid = true;
                    }
                    if (triplePairRank(previous) != -1 && triplePairRank(marked) > triplePairRank(previous)) {
                        valid = true;
                    }
                    if (tripleSingleRank(previous) != -1 && tripleSingleRank(marked) > tripleSingleRank(previous)) {
                        valid = true;
                    }
                    if (tripleChainRank(previous) != -1 && tripleChainRank(marked) > tripleChainRank(previous)) {
                        valid = true;
                    }
                    if (tripleRank(previous) != -1 && tripleRank(marked) > tripleRank(previous)) {
                        valid = true;
                    }
                    if (pairChainRank(previous) != -1 && pairChainRank(marked) > pairChainRank(previous)) {
                        valid = true;
                    }
                    if (planeWingsRank(previous) != -1 && planeWingsRank(marked) > planeWingsRank(previous)) {
                        valid = true;
                    }
                    if (fourWithTwoRank(previous) != -1 && fourWithTwoRank(marked) > fourWithTwoRank(previous)) {
                        valid = true;
                    }
                    if (quadChainRank(previous) != -1 && quadChainRank(marked) > quadChainRank(previous)) {
                        valid = true;
                    }
                    if (bombRank(marked) > bombRank(previous)) {
                        valid = true;
                    }
                    if (isRocket(marked)) {
                        valid = true;
                    }
                } else if (bombRank(marked) != -1 && !isRocket(previous)) {
                    // The sizes differ: a bomb beats anything but the rocket, and the rocket beats
                    // anything.
                    valid = true;
                } else if (isRocket(marked)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            if (valid) {
                // Clears the seat's previous out cards and the shared last play before the new
                // cards move in.
                seat.getOutCards().removeAllElements();
                boolean followed = lastPlayedCards.size() > 0;
                lastPlayedCards.removeAllElements();
                // Reset here and then set to seat.type for each moved card, so it ends as this
                // seat's type.
                lastPlayerIndex = -1;
                seat.tricks.removeAllElements();
                for (int j = 0; j < marked.size(); j++) {
                    PlayerPiece card = (PlayerPiece) marked.elementAt(j);
                    System.out.println("card.getNum==" + (card.value >> 4));
                    // Removes every hand card equal to the played card; the loop keeps going after
                    // a removal.
                    for (int k = 0; k < seat.handCards.size(); k++) {
                        if (((PlayerPiece) seat.handCards.elementAt(k)).equals(card)) {
                            seat.handCards.removeElementAt(k);
                        }
                    }
                    // Each played card lowers its rank's count on the card record and refreshes
                    // the meters.
                    recordPlayedCard(card);
                    seat.outCards.addElement(card);
                    seat.tricks.addElement(card);
                    lastPlayedCards.addElement(card);
                    lastPlayerIndex = seat.type;
                }
                // Both opponent counters are refreshed after any seat's play, whichever seat
                // played.
                leftCounter.setValueAligned(leftPlayer.handCards.size(), 0);
                rightCounter.setValueAligned(rightPlayer.handCards.size(), 2);
                SoundManager.getInstance().playEffect(SoundManager.fanSound, 1);
                Vector outCards = seat.getOutCards();
                // A special sound or flying item plays only for larger shapes. A single, pair or
                // triple that followed another play gets one of three sounds chosen at random, and
                // one that leads gets only the card sound above.
                if (singleRank(outCards) == -1 && pairRank(outCards) == -1 && tripleRank(outCards) == -1) {
                    if (tripleSingleRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.sandaiyiSound, 1);
                    } else if (triplePairRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.g32Sound, 1);
                    } else if (straightRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.gshunSound, 1);
                    } else if (tripleChainRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.gsanshunSound, 1);
                    } else if (pairChainRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.liandui, 1);
                    } else if (fourWithTwoRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.sidaierSound, 1);
                    } else if (bombRank(outCards) != -1) {
                        // A bomb or the rocket doubles the stake multiplier and shows the
                        // explosion from playBombEffect.
                        bombMultiplier *= 2;
                        FlyingItem bomb = new FlyingItem("bomb", CardDealer.table);
                        SoundManager.getInstance().playEffect(SoundManager.zhadanSound, 1);
                        // The bomb appears at the screen centre, while the rocket and the plane
                        // start off screen at x -100.
                        bomb.setX(Display.width / 2.0F);
                        bomb.setY(Display.height / 2.0F);
                        spriteLayer.addChild(bomb);
                        SoundManager.getInstance().playMusic(com.tty.org.hlddz.uucunmod.R.raw.gmsd2);
                        playBombEffect();
                    } else if (isRocket(outCards)) {
                        bombMultiplier *= 2;
                        SoundManager.getInstance().playEffect(SoundManager.huojianSound, 1);
                        FlyingItem rocket = new FlyingItem("huojian", CardDealer.table);
                        rocket.setX(-100.0F);
                        rocket.setY(Display.height / 2.0F);
                        spriteLayer.addChild(rocket);
                        playBombEffect();
                    } else if (planeWingsRank(outCards) != -1) {
                        SoundManager.getInstance().playEffect(SoundManager.feijiSound, 1);
                        FlyingItem plane = new FlyingItem("feiji", CardDealer.table);
                        plane.setX(-100.0F);
                        plane.setY(-100.0F);
                        spriteLayer.addChild(plane);
                    }
                } else if (followed) {
                    int[] sounds = {SoundManager.yaoSound1, SoundManager.yaoSound2, SoundManager.yaoSound3};
                    SoundManager.getInstance().playEffect(sounds[RandomUtil.randomInt(0, sounds.length - 1)], 1);
                }
                // CardDealer.settleRound runs for every accepted play, before the win check.
                CardDealer.settleRound(seat);
                marked.removeAllElements();
                // A seat that has won sets its status to 1 and moves the game to state 4, where
                // update shows the result; GameConfig.playerWon records whether the human seat
                // won.
                if (seat.won) {
                    seat.setStatus(1);
                    gameState = 4;
                    GameConfig.playerWon = myPlayer.won;
                }
                return true;
            }
            // A refused play leaves the selected flags set; only the temporary list is cleared.
            marked.removeAllElements();
        }
        return false;
    }

    /**
     * Returns true for two cards whose ranks add up to 29. With the jokers at ranks 14 and 15,
     * only the two jokers make 29, in either order.
     */
    public static boolean isRocket(Vector cards) {
        if (cards.size() == 2) {
            int rank = ((PlayerPiece) cards.elementAt(0)).value >> 4;
            if ((((PlayerPiece) cards.elementAt(1)).value >> 4) + rank == 29) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares hint with lastPlayedCards using the rank test for the shape named by type, and
     * equal ranks are not better. previous is read only for the size checks of types 9 and 18,
     * where a hint of another size is rejected. Type 13 and unlisted types are never better.
     */
    private static boolean isBetterHint(Vector hint, Vector previous, int type) {
        boolean better = true;
        switch (type) {
            case -3:
            case 3:
                if (pairRank(hint) <= pairRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case -2:
            case 2:
                if (singleRank(hint) <= singleRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 5:
                if (bombRank(hint) <= bombRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 7:
                if (straightRank(hint) <= straightRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 8:
                if (pairChainRank(hint) <= pairChainRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 9:
                if (hint.size() == previous.size()) {
                    if (tripleChainRank(hint) <= tripleChainRank(lastPlayedCards)) {
                        better = false;
                    }
                    return better;
                }
                break;
            case 10:
                if (triplePairRank(hint) <= triplePairRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 13:
                return false;
            case 18:
                if (hint.size() == previous.size()) {
                    if (planeWingsRank(hint) <= planeWingsRank(lastPlayedCards)) {
                        better = false;
                    }
                    return better;
                }
                break;
            case 19:
                // Type 19 uses tripleWithSingle, which applies the same test as tripleSingleRank.
                if (tripleWithSingle(hint) <= tripleWithSingle(lastPlayedCards)) {
                    better = false;
                }
                return better;
            case 20:
                if (tripleRank(hint) <= tripleRank(lastPlayedCards)) {
                    better = false;
                }
                return better;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns false when two values are equal or when a value other than the last is 0. Slots of
     * hasValidWings' wingRanks that were never filled hold 0.
     */
    private static boolean allDistinctNonZero(int[] values) {
        for (int i = 0; i < values.length; i++) {
            for (int j = i + 1; j < values.length; j++) {
                if (values[i] == values[j] || values[i] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rank of a one-card play, or -1 for any other size.
     */
    public static int singleRank(Vector cards) {
        return cards.size() == 1 ? ((PlayerPiece) cards.elementAt(0)).value >> 4 : -1;
    }

    /**
     * Returns triple chains sized to the last play, each with wings added by attachKickers from
     * the hand's single ranks and pairs. attachKickers picks wings from the size of
     * lastPlayedCards, not from length, so the length of 0 passed by selectLeadCards reaches its
     * leading branch only while no last play is stored.
     */
    private static Vector findPlaneHints(Vector cards, int length) {
        Vector chains = findTripleChains(cards, length, true);
        Vector singles = findSingleRanks(cards);
        Vector pairs = findPairs(cards);
        return attachKickers(cards, singles, pairs, chains);
    }

    /**
     * Returns straights of cards below rank 13 whose ranks step down by one, each as one group.
     * Cards equal in rank to the straight's last card are passed over, so 9 8 8 7 6 5 3 with exact
     * set and length 5 yields 9 8 7 6 5 from the first start and only four-card runs from the
     * later ones. Without exact, straights of five or more are kept, and each new one must start
     * below the previous one's lowest card.
     */
    private static Vector findStraights(Vector cards, int length, boolean exact) {
        Vector straights = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            Vector straight = new Vector<>();
            // The loop ends at the first card of rank 13 or above, so a start on a two or a joker
            // gives nothing.
            for (int j = i; j < cards.size() && ((PlayerPiece) cards.elementAt(j)).value >> 4 < 13; j++) {
                PlayerPiece card = (PlayerPiece) cards.elementAt(j);
                // A start whose card has the same rank as the previous straight's first card is
                // cut off, so one straight is not found twice from duplicate cards.
                if (straights.size() > 0) {
                    if (((PlayerPiece) ((Vector) straights.elementAt(straights.size() - 1)).elementAt(0)).value >> 4
                            == ((PlayerPiece) cards.elementAt(j)).value >> 4) {
                        break;
                    }
                    if (!exact) {
                        Vector lastStraight = (Vector) straights.elementAt(straights.size() - 1);
                        PlayerPiece lastCard = (PlayerPiece) lastStraight.elementAt(lastStraight.size() - 1);
                        if (card.value >> 4 >= lastCard.value >> 4) {
                            break;
                        }
                    }
                }
                if (straight.size() == 0) {
                    straight.addElement(card);
                } else if (Math.abs((((PlayerPiece) straight.elementAt(straight.size() - 1)).value >> 4)
                        - (card.value >> 4)) == 1) {
                    straight.addElement(card);
                }
                if (exact && length != 0 && straight.size() == length) {
                    break;
                }
            }
            if (exact) {
                if (length != 0) {
                    if (straight.size() == length) {
                        straights.addElement(straight);
                    }
                } else if (straight.size() >= 5) {
                    straights.addElement(straight);
                }
            } else if (straight.size() >= 5) {
                straights.addElement(straight);
            }
        }
        return straights;
    }

    /**
     * Clears the selected flag of every card the seat holds. Callers run it before marking a hint
     * or a forced group, so older marks do not mix in.
     */
    public static void clearMarks(PlayerSeat seat) {
        for (int i = 0; i < seat.getCards().size(); i++) {
            ((PlayerPiece) seat.getCards().elementAt(i)).selected = false;
        }
    }

    // Checks that the cards outside the triple chain form acceptable wings.
    private static boolean hasValidWings(Vector cards, Vector chains) {
        // wingCount is the number of cards outside the first chain; chainRanks holds the rank of
        // every third chain card, one per triple.
        int wingCount = cards.size() - ((Vector) chains.elementAt(0)).size();
        int[] chainRanks = new int[((Vector) chains.elementAt(0)).size() / 3];
        int[] wingRanks = new int[wingCount];
        int length = chainRanks.length;
        for (int i = 0; i < length; i++) {
            chainRanks[i] = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(i * 3)).value >> 4;
        }
        int count = 0;
        int size = cards.size();
        // Collects the ranks of cards outside the chain and stops once wingCount of them are
        // found.
        for (int i = 0; i < size; i++) {
            int chainLength = chainRanks.length;
            for (int j = 0; j < chainLength; j++) {
                int rank = ((PlayerPiece) cards.elementAt(i)).value >> 4;
                if (rank == chainRanks[j]) {
                    break;
                }
                // Reaching the last chain rank without a match means the card is a wing.
                if (j == chainLength - 1) {
                    wingRanks[count] = rank;
                    count++;
                }
            }
            if (count > wingRanks.length - 1) {
                break;
            }
        }
        // Two or three wings must all differ in rank: 777 666 9 4 passes, 777 666 9 9 does not.
        // Four wings beside a two-triple chain must be two pairs counted by findPairs over the
        // whole play; for 777 666 99 44 the triples give none and the wings give two, so it
        // passes. Four wings beside a longer chain, or five wings, must be distinct, and six or
        // eight wings must be three or four pairs.
        if (wingCount == 2) {
            if (wingRanks[0] != wingRanks[1]) {
                return true;
            }
        } else if (wingCount == 3) {
            if (wingRanks[0] != wingRanks[1] && wingRanks[1] != wingRanks[2] && wingRanks[0] != wingRanks[2]) {
                return true;
            }
        } else if (wingCount == 4) {
            if (((Vector) chains.elementAt(0)).size() == 6) {
                if (findPairs(cards).size() == 2) {
                    return true;
                }
            } else if (allDistinctNonZero(wingRanks)) {
                return true;
            }
        } else if (wingCount == 5) {
            if (allDistinctNonZero(wingRanks)) {
                return true;
            }
        } else if (wingCount == 6) {
            if (findPairs(cards).size() == 3) {
                return true;
            }
        } else if (wingCount == 8 && findPairs(cards).size() == 4) {
            return true;
        }
        return false;
    }

    // Cards whose rank appears once; jokers are left out when the hand holds the rocket.
    public static Vector findSingleRanks(Vector cards) {
        Vector result = new Vector<>();
        // With the rocket in the hand, every card above rank 13 is left out, so neither joker is
        // offered alone.
        int rocketCount = findRocket(cards).size();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            boolean unique = true;
            for (int j = 0; j < cards.size(); j++) {
                PlayerPiece other = (PlayerPiece) cards.elementAt(j);
                if (!card.equals(other)) {
                    if (card.value >> 4 == other.value >> 4) {
                        unique = false;
                    }
                    if (card.value >> 4 > 13 && rocketCount > 0) {
                        unique = false;
                    }
                }
            }
            if (unique) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
            }
        }
        return result;
    }

    /**
     * Same type table and isBetterHint filter as findHints, but without the rockets and bombs in
     * front. selectFollowCards uses it to get plain groups of the shape and reaches bombs
     * separately through selectBomb.
     */
    private static Vector findHintsOfType(Vector cards, int type) {
        int i = 0;
        Vector hints = new Vector<>();
        Vector found;
        switch (type) {
            case -3:
                found = findPairs(cards);
                break;
            case -2:
                found = findSingleRanks(cards);
                break;
            case 2:
                found = findDistinctRanks(cards);
                break;
            case 3:
                found = findPairsOutsideQuads(cards);
                break;
            case 5:
                found = findBombs(cards);
                break;
            case 7:
                found = findStraights(cards, lastPlayedCards.size(), true);
                break;
            case 8:
                found = findPairChains(cards, lastPlayedCards.size() / 2, true);
                break;
            case 9:
                found = findTripleChains(cards, 0, true);
                break;
            case 10:
                found = findTriplePairs(cards);
                break;
            case 13:
                found = null;
                break;
            case 18:
                found = findPlaneHints(cards, lastPlayedCards.size());
                break;
            case 19:
                found = findTripleSingles(cards);
                break;
            case 20:
                found = findTriples(cards);
                break;
            default:
                found = null;
                break;
        }
        for (; i < found.size(); i++) {
            Vector hint = (Vector) found.elementAt(i);
            if (isBetterHint(hint, lastPlayedCards, type)) {
                hints.addElement(hint);
            }
        }
        return hints;
    }

    /**
     * Returns runs of three or more pairs whose ranks step down by one, each as one flat group,
     * built from adjacent equal cards below rank 13. For 8 8 7 7 6 6 5 the first start yields 8 8
     * 7 7 6 6. With exact set and a non-zero length, a run stops at, and must reach, length pairs.
     * The duplicate-start and non-overlap breaks work as in findStraights.
     */
    private static Vector findPairChains(Vector cards, int length, boolean exact) {
        Vector chains = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            Vector chain = new Vector<>();
            for (int j = i; j < cards.size(); j++) {
                // A card needs a following card to pair with.
                if (j + 1 < cards.size()) {
                    PlayerPiece card = (PlayerPiece) cards.elementAt(j);
                    if (card.value >> 4 >= 13) {
                        break;
                    }
                    if (chains.size() > 0) {
                        if (((PlayerPiece) ((Vector) chains.elementAt(chains.size() - 1)).elementAt(0)).value >> 4
                                == ((PlayerPiece) cards.elementAt(j)).value >> 4) {
                            break;
                        }
                        if (!exact) {
                            Vector lastChain = (Vector) chains.elementAt(chains.size() - 1);
                            PlayerPiece lastCard = (PlayerPiece) lastChain.elementAt(lastChain.size() - 1);
                            if (card.value >> 4 >= lastCard.value >> 4) {
                                break;
                            }
                        }
                    }
                    PlayerPiece next = (PlayerPiece) cards.elementAt(j + 1);
                    // A pair joins the run only when it is one rank below the run's last card; in
                    // a triple the second and third cards also match, but they fail this step test
                    // and are not added.
                    if (card.value >> 4 == next.value >> 4) {
                        if (chain.size() == 0) {
                            chain.addElement(card);
                            chain.addElement(next);
                        } else if ((((PlayerPiece) chain.elementAt(chain.size() - 1)).value >> 4)
                                - (next.value >> 4) == 1) {
                            chain.addElement(card);
                            chain.addElement(next);
                        }
                    }
                }
                if (exact && length != 0 && chain.size() / 2 == length) {
                    break;
                }
            }
            if (exact) {
                if (length != 0) {
                    if (chain.size() / 2 == length) {
                        chains.addElement(chain);
                    }
                } else if (chain.size() / 2 >= 3) {
                    chains.addElement(chain);
                }
            } else if (chain.size() / 2 >= 3) {
                chains.addElement(chain);
            }
        }
        return chains;
    }

    /**
     * Appends source's elements to target in their order and returns target.
     */
    private static Vector appendAll(Vector target, Vector source) {
        for (int i = 0; i < source.size(); i++) {
            target.addElement(source.elementAt(i));
        }
        return target;
    }

    /**
     * Shared explosion effect for bombs, rockets and grabs: the cheng2 sprite at the screen centre
     * on the static sprite layer, scaled 3.2 and animated, with the boom sound. onSprite skips the
     * map's own cheng2, so each effect is created here.
     */
    public static void playBombEffect() {
        AnimatedSprite effect = new AnimatedSprite("cheng2", CardDealer.table);
        effect.setAction(0);
        effect.setX(Display.width / 2.0F);
        effect.setY(Display.height / 2.0F);
        effect.setScaleX(3.2F);
        effect.setScaleY(3.2F);
        effect.animateScale(1, 1.2F, 0.08F);
        spriteLayer.addChild(effect);
        SoundManager.getInstance().playEffect(SoundManager.boomSound, 1);
        effect.setAnimationListener(new CommandListener(effect));
    }

    // Chooses the cards a computer player leads with.
    public static void selectLeadCards(PlayerSeat seat) {
        // Peels a copy of the hand in the same order as splitHands and keeps a count of each kind.
        // allTripleCount is taken before the triple chains are removed, so it also counts triples
        // inside chains.
        Vector rest = new Vector<>();
        for (int i = 0; i < seat.handCards.size(); i++) {
            rest.addElement(seat.handCards.elementAt(i));
        }
        Vector rocket = findRocket(rest);
        int rocketCount = rocket.size();
        Vector noRocket = removeCards(rest, rocket);
        Vector bombs = findBombs(noRocket);
        int bombCount = bombs.size();
        Vector noBombs = removeCards(noRocket, bombs);
        Vector tripleChains = findTripleChains(noBombs, 0, false);
        int tripleChainCount = tripleChains.size();
        int allTripleCount = findTriples(noBombs).size();
        Vector noTripleChains = removeCards(noBombs, tripleChains);
        Vector triples = findTriples(noTripleChains);
        int tripleCount = triples.size();
        Vector noTriples = removeCards(noTripleChains, triples);
        Vector straights = findStraights(noTriples, 0, false);
        int straightCount = straights.size();
        Vector noStraights = removeCards(noTriples, straights);
        Vector pairChains = findPairChains(noStraights, 0, false);
        int pairChainCount = pairChains.size();
        Vector noPairChains = removeCards(noStraights, pairChains);
        Vector pairs = findPairs(noPairChains);
        int pairCount = pairs.size();
        Vector noPairs = removeCards(noPairChains, pairs);
        Vector singles = findSingleRanks(noPairs);
        int singleCount = singles.size();
        removeCards(noPairs, singles);
        // A plane with wings found in the whole hand is led at once, before any other rule.
        Vector planes = findPlaneHints(seat.handCards, 0);
        if (planes.size() > 0) {
            Vector plane = (Vector) planes.firstElement();
            int planeSize = plane.size();
            for (int i = 0; i < planeSize; i++) {
                ((PlayerPiece) plane.elementAt(i)).selected = true;
            }
            return;
        }
        // groupCount is the number of groups the hand splits into; singles are the last kind
        // counted.
        int groupCount = rocketCount + bombCount + tripleChainCount + tripleCount + straightCount + pairChainCount
                + pairCount + singleCount;
        // A landlord seat whose neighbour on either side has one card left stops leading singles,
        // unless singles are all it has or a triple can carry one. Setting singleCount to 0 sends
        // it to the no-singles rules at the end.
        if (seat.isLandlord) {
            if ((findNextPlayer(seat).getCards().size() == 1 || findPrevPlayer(seat).getCards().size() == 1)
                    && groupCount != singleCount
                    && !(allTripleCount > pairCount + singleCount - 2 && tripleCount > 0)) {
                singleCount = 0;
            }
        } else if (findNextPlayer(seat).getCards().size() == 1 && findNextPlayer(seat).isLandlord && seat.isLandlord
                && groupCount != singleCount
                && !(allTripleCount > pairCount + singleCount - 2 && tripleCount > 0)) {
            singleCount = 0;
        }
        if (singleCount > 0) {
            // The last single in hand order, which is the lowest when the hand is sorted high to
            // low.
            PlayerPiece lowSingle = (PlayerPiece) ((Vector) singles.lastElement()).firstElement();
            boolean tookTriple = false;
            // When triples outnumber pairs plus singles minus two, a triple is led with a kicker:
            // with two triples, one pair and two singles, 2 > 1 holds. A lone triple is taken
            // first. Otherwise the lowest triple chain goes with the two lowest singles when both
            // are below 13, or whatever they are when two groups or fewer remain.
            if (allTripleCount > pairCount + singleCount - 2) {
                if (tripleCount > 0) {
                    Vector group = (Vector) triples.lastElement();
                    int groupSize = group.size();
                    int i = 0;
                    while (i < groupSize) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                        i++;
                        tookTriple = true;
                    }
                } else if (tripleChainCount > 0 && singleCount >= 2) {
                    PlayerPiece nextSingle = (PlayerPiece) ((Vector) singles.elementAt(singles.size() - 2)).firstElement();
                    if (lowSingle.value >> 4 < 13 && nextSingle.value >> 4 < 13) {
                        Vector group = (Vector) tripleChains.lastElement();
                        int groupSize = group.size();
                        int i = 0;
                        while (i < groupSize) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                            i++;
                            tookTriple = true;
                        }
                        lowSingle.selected = true;
                        nextSingle.selected = true;
                    } else if (groupCount <= 2) {
                        Vector group = (Vector) tripleChains.lastElement();
                        int groupSize = group.size();
                        int i = 0;
                        while (i < groupSize) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                            i++;
                            tookTriple = true;
                        }
                        lowSingle.selected = true;
                        nextSingle.selected = true;
                    }
                }
            }
            // A led triple carries the low single as its kicker unless that single is a two or
            // joker. In that case it takes the lowest pair instead, or the single anyway when no
            // pair exists or two groups or fewer remain.
            if (tookTriple) {
                if (lowSingle.value >> 4 >= 13) {
                    if (groupCount <= 2) {
                        lowSingle.selected = true;
                    } else if (pairCount > 0) {
                        Vector group = (Vector) pairs.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    } else {
                        lowSingle.selected = true;
                    }
                } else {
                    lowSingle.selected = true;
                }
            } else if (findNextPlayer(seat).getCards().size() == 1) {
                if (seat.teammateLeads()) {
                    lowSingle.selected = true;
                } else {
                    boolean tookTripleForPair = false;
                    // Preference order: a pair, possibly under a triple; then a pair chain, a
                    // straight, a triple chain, a triple with kickers, a bomb or rocket, and only
                    // as a last resort the highest single.
                    if (pairCount > 0) {
                        PlayerPiece lowPair = (PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0);
                        if (allTripleCount > pairCount + singleCount - 2) {
                            if (tripleCount > 0) {
                                Vector group = (Vector) triples.lastElement();
                                int groupSize = group.size();
                                int i = 0;
                                while (i < groupSize) {
                                    ((PlayerPiece) group.elementAt(i)).selected = true;
                                    i++;
                                    tookTripleForPair = true;
                                }
                            } else if (tripleChainCount > 0 && pairCount >= 2) {
                                PlayerPiece nextPair = (PlayerPiece) ((Vector) pairs.elementAt(pairs.size() - 2)).firstElement();
                                if (lowPair.value >> 4 < 13 && nextPair.value >> 4 < 13) {
                                    Vector group = (Vector) tripleChains.lastElement();
                                    int groupSize = group.size();
                                    int i = 0;
                                    while (i < groupSize) {
                                        ((PlayerPiece) group.elementAt(i)).selected = true;
                                        i++;
                                        tookTripleForPair = true;
                                    }
                                    for (int j = 0; j < 2; j++) {
                                        Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                        ((PlayerPiece) pair.elementAt(0)).selected = true;
                                        ((PlayerPiece) pair.elementAt(1)).selected = true;
                                    }
                                } else if (groupCount <= 2) {
                                    Vector group = (Vector) tripleChains.lastElement();
                                    int groupSize = group.size();
                                    int i = 0;
                                    while (i < groupSize) {
                                        ((PlayerPiece) group.elementAt(i)).selected = true;
                                        i++;
                                        tookTripleForPair = true;
                                    }
                                    for (int j = 0; j < 2; j++) {
                                        Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                        ((PlayerPiece) pair.elementAt(0)).selected = true;
                                        ((PlayerPiece) pair.elementAt(1)).selected = true;
                                    }
                                }
                            }
                        }
                        if (tookTripleForPair) {
                            // When the lowest pair is twos or higher, it goes with the triple only
                            // if just two groups remain; otherwise the highest single is the
                            // kicker, if there is one.
                            if (lowPair.value >> 4 >= 13) {
                                if (groupCount == 2) {
                                    Vector group = (Vector) pairs.lastElement();
                                    int groupSize = group.size();
                                    for (int i = 0; i < groupSize; i++) {
                                        ((PlayerPiece) group.elementAt(i)).selected = true;
                                    }
                                } else if (singleCount > 0) {
                                    ((PlayerPiece) ((Vector) singles.firstElement()).elementAt(0)).selected = true;
                                }
                            } else {
                                Vector group = (Vector) pairs.lastElement();
                                int groupSize = group.size();
                                for (int i = 0; i < groupSize; i++) {
                                    ((PlayerPiece) group.elementAt(i)).selected = true;
                                }
                            }
                        } else {
                            Vector group = (Vector) pairs.lastElement();
                            int groupSize = group.size();
                            for (int i = 0; i < groupSize; i++) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                            }
                        }
                    } else if (pairChainCount > 0) {
                        Vector group = (Vector) pairChains.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    } else if (straightCount > 0) {
                        Vector group = (Vector) straights.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    } else if (tripleChainCount > 0) {
                        Vector group = (Vector) tripleChains.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    } else {
                        if (tripleCount > 0) {
                            Vector group = (Vector) triples.lastElement();
                            int groupSize = group.size();
                            for (int i = 0; i < groupSize; i++) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                            }
                            if (singleCount > 0) {
                                // A lone triple carries the low single when that single is below
                                // 13 or just two groups remain. It also takes the lowest pair,
                                // unless that pair is twos or higher with more than two groups
                                // left.
                                if (lowSingle.value >> 4 < 13 || groupCount == 2) {
                                    lowSingle.selected = true;
                                }
                            }
                            if (pairCount > 0) {
                                if (((PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0)).value >> 4 >= 13) {
                                    if (groupCount == 2) {
                                        Vector pair = (Vector) pairs.lastElement();
                                        int pairSize = pair.size();
                                        for (int i = 0; i < pairSize; i++) {
                                            ((PlayerPiece) pair.elementAt(i)).selected = true;
                                        }
                                    }
                                    return;
                                }
                                Vector pair = (Vector) pairs.lastElement();
                                int pairSize = pair.size();
                                for (int i = 0; i < pairSize; i++) {
                                    ((PlayerPiece) pair.elementAt(i)).selected = true;
                                }
                            }
                            return;
                        }
                        // With no other group left: a bomb or rocket, or else the highest single.
                        if (!selectBomb(seat)) {
                            ((PlayerPiece) ((Vector) singles.firstElement()).elementAt(0)).selected = true;
                        }
                    }
                }
            } else if (singleCount == 1 && groupCount >= 2) {
                // Exactly one single among two or more groups: the single is held back and the
                // same pair-first order is used, ending with a bomb or rocket.
                boolean tookTripleForPair = false;
                if (pairCount > 0) {
                    PlayerPiece lowPair = (PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0);
                    if (allTripleCount > pairCount + singleCount - 2) {
                        if (tripleCount > 0) {
                            Vector group = (Vector) triples.lastElement();
                            int groupSize = group.size();
                            int i = 0;
                            while (i < groupSize) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                                i++;
                                tookTripleForPair = true;
                            }
                        } else if (tripleChainCount > 0 && pairCount >= 2) {
                            PlayerPiece nextPair = (PlayerPiece) ((Vector) pairs.elementAt(pairs.size() - 2)).firstElement();
                            if (lowPair.value >> 4 < 13 && nextPair.value >> 4 < 13) {
                                Vector group = (Vector) tripleChains.lastElement();
                                int groupSize = group.size();
                                int i = 0;
                                while (i < groupSize) {
                                    ((PlayerPiece) group.elementAt(i)).selected = true;
                                    i++;
                                    tookTripleForPair = true;
                                }
                                for (int j = 0; j < 2; j++) {
                                    Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                    ((PlayerPiece) pair.elementAt(0)).selected = true;
                                    ((PlayerPiece) pair.elementAt(1)).selected = true;
                                }
                            } else if (groupCount <= 2) {
                                Vector group = (Vector) tripleChains.lastElement();
                                int groupSize = group.size();
                                int i = 0;
                                while (i < groupSize) {
                                    ((PlayerPiece) group.elementAt(i)).selected = true;
                                    i++;
                                    tookTripleForPair = true;
                                }
                                for (int j = 0; j < 2; j++) {
                                    Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                    ((PlayerPiece) pair.elementAt(0)).selected = true;
                                    ((PlayerPiece) pair.elementAt(1)).selected = true;
                                }
                            }
                        }
                    }
                    if (tookTripleForPair) {
                        if (lowPair.value >> 4 >= 13) {
                            if (groupCount == 2) {
                                Vector group = (Vector) pairs.lastElement();
                                int groupSize = group.size();
                                for (int i = 0; i < groupSize; i++) {
                                    ((PlayerPiece) group.elementAt(i)).selected = true;
                                }
                            } else if (singleCount > 0) {
                                ((PlayerPiece) ((Vector) singles.firstElement()).elementAt(0)).selected = true;
                            }
                        } else {
                            Vector group = (Vector) pairs.lastElement();
                            int groupSize = group.size();
                            for (int i = 0; i < groupSize; i++) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                            }
                        }
                    } else {
                        Vector group = (Vector) pairs.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    }
                } else if (pairChainCount > 0) {
                    Vector group = (Vector) pairChains.lastElement();
                    int groupSize = group.size();
                    for (int i = 0; i < groupSize; i++) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                    }
                } else if (straightCount > 0) {
                    Vector group = (Vector) straights.lastElement();
                    int groupSize = group.size();
                    for (int i = 0; i < groupSize; i++) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                    }
                } else if (tripleChainCount > 0) {
                    Vector group = (Vector) tripleChains.lastElement();
                    int groupSize = group.size();
                    for (int i = 0; i < groupSize; i++) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                    }
                } else {
                    if (tripleCount > 0) {
                        Vector group = (Vector) triples.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                        if (singleCount > 0) {
                            PlayerPiece single = (PlayerPiece) ((Vector) singles.lastElement()).elementAt(0);
                            if (single.value >> 4 < 13 || groupCount == 2) {
                                single.selected = true;
                            }
                        }
                        if (pairCount > 0) {
                            if (((PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0)).value >> 4 >= 13) {
                                if (groupCount == 2) {
                                    Vector pair = (Vector) pairs.lastElement();
                                    int pairSize = pair.size();
                                    for (int i = 0; i < pairSize; i++) {
                                        ((PlayerPiece) pair.elementAt(i)).selected = true;
                                    }
                                }
                                return;
                            }
                            Vector pair = (Vector) pairs.lastElement();
                            int pairSize = pair.size();
                            for (int i = 0; i < pairSize; i++) {
                                ((PlayerPiece) pair.elementAt(i)).selected = true;
                            }
                        }
                        return;
                    }
                    selectBomb(seat);
                }
            } else {
                // Otherwise the lowest single is led.
                lowSingle.selected = true;
            }
        } else {
            // No singles, or singles set aside for a landlord: the same pair-first order, ending
            // with selectBomb.
            boolean tookTriple = false;
            if (pairCount > 0) {
                PlayerPiece lowPair = (PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0);
                if (allTripleCount > pairCount + singleCount - 2) {
                    if (tripleCount > 0) {
                        Vector group = (Vector) triples.lastElement();
                        int groupSize = group.size();
                        int i = 0;
                        while (i < groupSize) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                            i++;
                            tookTriple = true;
                        }
                    } else if (tripleChainCount > 0 && pairCount >= 2) {
                        PlayerPiece nextPair = (PlayerPiece) ((Vector) pairs.elementAt(pairs.size() - 2)).firstElement();
                        if (lowPair.value >> 4 < 13 && nextPair.value >> 4 < 13) {
                            Vector group = (Vector) tripleChains.lastElement();
                            int groupSize = group.size();
                            int i = 0;
                            while (i < groupSize) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                                i++;
                                tookTriple = true;
                            }
                            for (int j = 0; j < 2; j++) {
                                Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                ((PlayerPiece) pair.elementAt(0)).selected = true;
                                ((PlayerPiece) pair.elementAt(1)).selected = true;
                            }
                        } else if (groupCount <= 2) {
                            Vector group = (Vector) tripleChains.lastElement();
                            int groupSize = group.size();
                            int i = 0;
                            while (i < groupSize) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                                i++;
                                tookTriple = true;
                            }
                            for (int j = 0; j < 2; j++) {
                                Vector pair = (Vector) pairs.elementAt(pairs.size() - 1 - j);
                                ((PlayerPiece) pair.elementAt(0)).selected = true;
                                ((PlayerPiece) pair.elementAt(1)).selected = true;
                            }
                        }
                    }
                }
                if (tookTriple) {
                    if (lowPair.value >> 4 >= 13) {
                        if (groupCount == 2) {
                            Vector group = (Vector) pairs.lastElement();
                            int groupSize = group.size();
                            for (int i = 0; i < groupSize; i++) {
                                ((PlayerPiece) group.elementAt(i)).selected = true;
                            }
                        } else if (singleCount > 0) {
                            ((PlayerPiece) ((Vector) singles.firstElement()).elementAt(0)).selected = true;
                        }
                    } else {
                        Vector group = (Vector) pairs.lastElement();
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; i++) {
                            ((PlayerPiece) group.elementAt(i)).selected = true;
                        }
                    }
                } else {
                    Vector group = (Vector) pairs.lastElement();
                    int groupSize = group.size();
                    for (int i = 0; i < groupSize; i++) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                    }
                }
            } else if (pairChainCount > 0) {
                Vector group = (Vector) pairChains.lastElement();
                int groupSize = group.size();
                for (int i = 0; i < groupSize; i++) {
                    ((PlayerPiece) group.elementAt(i)).selected = true;
                }
            } else if (straightCount > 0) {
                Vector group = (Vector) straights.lastElement();
                int groupSize = group.size();
                for (int i = 0; i < groupSize; i++) {
                    ((PlayerPiece) group.elementAt(i)).selected = true;
                }
            } else if (tripleChainCount > 0) {
                Vector group = (Vector) tripleChains.lastElement();
                int groupSize = group.size();
                for (int i = 0; i < groupSize; i++) {
                    ((PlayerPiece) group.elementAt(i)).selected = true;
                }
            } else {
                if (tripleCount > 0) {
                    Vector group = (Vector) triples.lastElement();
                    int groupSize = group.size();
                    for (int i = 0; i < groupSize; i++) {
                        ((PlayerPiece) group.elementAt(i)).selected = true;
                    }
                    if (singleCount > 0) {
                        PlayerPiece single = (PlayerPiece) ((Vector) singles.lastElement()).elementAt(0);
                        if (single.value >> 4 < 13 || groupCount == 2) {
                            single.selected = true;
                        }
                    }
                    if (pairCount > 0) {
                        if (((PlayerPiece) ((Vector) pairs.lastElement()).elementAt(0)).value >> 4 >= 13) {
                            if (groupCount == 2) {
                                Vector pair = (Vector) pairs.lastElement();
                                int pairSize = pair.size();
                                for (int i = 0; i < pairSize; i++) {
                                    ((PlayerPiece) pair.elementAt(i)).selected = true;
                                }
                            }
                            return;
                        }
                        Vector pair = (Vector) pairs.lastElement();
                        int pairSize = pair.size();
                        for (int i = 0; i < pairSize; i++) {
                            ((PlayerPiece) pair.elementAt(i)).selected = true;
                        }
                    }
                    return;
                }
                selectBomb(seat);
            }
        }
    }

    /**
     * Returns the next seat in play order: type 3 (the human seat), then 1 (right), then 0 (left),
     * then 3 again. It searches players for that type and returns null for any other type.
     */
    public static PlayerSeat findNextPlayer(PlayerSeat seat) {
        PlayerSeat other;
        switch (seat.type) {
            case 0:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 3) {
                        return other;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 0) {
                        return other;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 1) {
                        return other;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns the two jokers as one group when they sit next to each other, as they do in a hand
     * kept in rank order. At most one group is returned.
     */
    public static Vector findRocket(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i + 1 < cards.size()) {
                PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                if ((card1.value >> 4) + (card2.value >> 4) == 29) {
                    Vector rocket = new Vector<>();
                    rocket.addElement(card1);
                    rocket.addElement(card2);
                    result.addElement(rocket);
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Appends source's elements from last to first. splitHands uses it to turn the high-first
     * lists into low-first order.
     */
    private static Vector appendReversed(Vector target, Vector source) {
        for (int i = source.size() - 1; i >= 0; i--) {
            target.addElement(source.elementAt(i));
        }
        return target;
    }

    /**
     * Reverse of findNextPlayer: 3 comes after 0, 0 after 1 and 1 after 3; null for any other
     * type.
     */
    public static PlayerSeat findPrevPlayer(PlayerSeat seat) {
        PlayerSeat other;
        switch (seat.type) {
            case 0:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 1) {
                        return other;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 3) {
                        return other;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < players.size(); i++) {
                    other = (PlayerSeat) players.elementAt(i);
                    if (other.type == 0) {
                        return other;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns the first rank-13 card as a one-card group, so at most one group comes back.
     */
    public static Vector findTwo(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            if (card.value >> 4 == 13) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
                break;
            }
        }
        return result;
    }

    /**
     * Rank of four cards of one rank, or -1; any other size gives -1.
     */
    public static int bombRank(Vector cards) {
        if (cards.size() == 4) {
            int rank1 = ((PlayerPiece) cards.elementAt(0)).value >> 4;
            int rank2 = ((PlayerPiece) cards.elementAt(1)).value >> 4;
            int rank3 = ((PlayerPiece) cards.elementAt(2)).value >> 4;
            int rank4 = ((PlayerPiece) cards.elementAt(3)).value >> 4;
            if (rank1 == rank2 && rank1 == rank3 && rank1 == rank4 && rank2 == rank3 && rank2 == rank4
                    && rank3 == rank4) {
                return rank1;
            }
        }
        return -1;
    }

    // Chooses the cards a computer player answers the last played cards with.
    public static void selectFollowCards(PlayerSeat seat) {
        // Holds the top card of the first pair chain once that search runs; the cursor i is shared
        // by the marking loops below.
        PlayerPiece pairChainTop = null;
        int i = 0;
        // The last play is a single. A seat for which needsBlock holds, while its teammate did not
        // lead, answers with a bomb or rocket, or else its first card, the highest in a hand kept
        // in rank order.
        if (singleRank(lastPlayedCards) != -1) {
            if (seat.needsBlock() && !seat.teammateLeads()) {
                if (!selectBomb(seat)) {
                    ((PlayerPiece) seat.handCards.elementAt(0)).selected = true;
                }
            } else {
                // Otherwise the cheapest answer is tried first: a leftover single that belongs to
                // no other group. If the highest leftover single beats the last card, singles are
                // scanned from the lowest up and the first that beats is marked; leftover singles
                // 10 6 4 against a 5 mark the 6.
                Vector singles = findLeftoverSingles(seat.handCards);
                if (singles.size() > 0
                        && ((PlayerPiece) ((Vector) singles.firstElement()).firstElement()).value >> 4
                        > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                    for (int j = singles.size() - 1; j >= 0; j--) {
                        PlayerPiece card = (PlayerPiece) ((Vector) singles.elementAt(j)).firstElement();
                        if (card.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                            card.selected = true;
                            return;
                        }
                    }
                    return;
                }
                Vector twos = findTwo(seat.handCards);
                Vector bombs = findBombs(seat.handCards);
                // A two is played unless the last card is a two or higher, or the hand's first
                // bomb is made of twos.
                boolean twoBomb = bombs.size() > 0
                        && ((PlayerPiece) ((Vector) bombs.firstElement()).firstElement()).value >> 4 == 13;
                if (((PlayerPiece) lastPlayedCards.firstElement()).value >> 4 < 13 && twos.size() > 0 && !twoBomb) {
                    ((PlayerPiece) ((Vector) twos.lastElement()).elementAt(0)).selected = true;
                } else {
                    // Next, one card is broken from the lowest leftover pair that beats; only the
                    // pair's first card is marked.
                    Vector pairs = findLeftoverPairs(seat.handCards);
                    PlayerPiece pairTop = pairs.size() > 0
                            ? (PlayerPiece) ((Vector) pairs.firstElement()).firstElement() : null;
                    if (pairs.size() > 0 && pairTop.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                        for (int j = pairs.size() - 1; j >= 0; j--) {
                            PlayerPiece card = (PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement();
                            if (card.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                                card.selected = true;
                                return;
                            }
                        }
                        return;
                    }
                    Vector straights = findStraights(seat.handCards, 0, true);
                    PlayerPiece straightTop;
                    if (straights.size() > 0) {
                        straightTop = (PlayerPiece) ((Vector) straights.firstElement()).firstElement();
                    } else {
                        straightTop = null;
                    }
                    // Moves on to triples and beyond unless the first straight has six or more
                    // cards and its top card beats the last card.
                    if (straights.size() <= 0 || ((Vector) straights.firstElement()).size() < 6
                            || straightTop.value >> 4 <= ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                        Vector hand = seat.handCards;
                        Vector handCopy = new Vector<>();
                        int size = hand.size();
                        for (int j = 0; j < size; j++) {
                            handCopy.add(hand.elementAt(j));
                        }
                        // Triples outside triple chains, found on a copy because removeCards
                        // changes its first argument; the lowest one that beats gives up one card.
                        Vector triples = findTriples(removeCards(handCopy, findTripleChains(hand, 0, false)));
                        PlayerPiece tripleTop = triples.size() > 0
                                ? (PlayerPiece) ((Vector) triples.firstElement()).firstElement() : null;
                        if (triples.size() > 0
                                && tripleTop.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                            for (int j = triples.size() - 1; j >= 0; j--) {
                                PlayerPiece card = (PlayerPiece) ((Vector) triples.elementAt(j)).firstElement();
                                if (card.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                                    card.selected = true;
                                    return;
                                }
                            }
                            return;
                        }
                        Vector chains = findTripleChains(seat.handCards, 0, false);
                        PlayerPiece chainTop;
                        if (chains.size() > 0) {
                            chainTop = (PlayerPiece) ((Vector) chains.firstElement()).firstElement();
                        } else {
                            chainTop = null;
                        }
                        if (chains.size() > 0
                                && chainTop.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                            // From triple chains, the lowest chain's first card is marked if it
                            // beats; otherwise the highest chain's first card is marked.
                            PlayerPiece chainLow = (PlayerPiece) ((Vector) chains.lastElement()).firstElement();
                            if (chainLow.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                                chainLow.selected = true;
                                return;
                            }
                            chainTop.selected = true;
                            return;
                        }
                        Vector pairChains = findPairChains(seat.handCards, 0, false);
                        if (pairChains.size() > 0) {
                            pairChainTop = (PlayerPiece) ((Vector) pairChains.firstElement()).firstElement();
                        }
                        if (pairChains.size() > 0
                                && pairChainTop.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                            // Chains from findPairChains have at least six cards. The lowest
                            // chain's first card is marked if it beats; otherwise the top card is.
                            if (((Vector) pairChains.elementAt(0)).size() > 3) {
                                PlayerPiece pairChainLow = (PlayerPiece) ((Vector) pairChains.lastElement()).firstElement();
                                if (pairChainLow.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                                    pairChainLow.selected = true;
                                    return;
                                }
                                pairChainTop.selected = true;
                                return;
                            }
                            pairChainTop.selected = true;
                            return;
                        }
                        // Then any card whose rank appears once and beats the last card, the
                        // lowest one. With two cards left and the highest such card a two, the two
                        // is played instead.
                        Vector hints = findHintsOfType(seat.handCards, -2);
                        if (hints.size() > 0) {
                            Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                            if (seat.handCards.size() == 2
                                    && ((PlayerPiece) ((Vector) hints.elementAt(0)).elementAt(0)).value >> 4 == 13) {
                                hint = (Vector) hints.elementAt(0);
                            }
                            for (; i < hint.size(); i++) {
                                ((PlayerPiece) hint.elementAt(i)).selected = true;
                            }
                            return;
                        }
                        // Nothing smaller beats it: a bomb or the rocket, or nothing at all.
                        selectBomb(seat);
                        return;
                    }
                    // The straight gives up its lowest card if that beats the last card, else its
                    // top card, so a six-card straight keeps five cards either way.
                    PlayerPiece straightLow = (PlayerPiece) ((Vector) straights.firstElement()).lastElement();
                    if (straightLow.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                        straightLow.selected = true;
                    } else {
                        straightTop.selected = true;
                    }
                }
            }
        } else if (pairRank(lastPlayedCards) != -1) {
            // The last play is a pair: first the lowest leftover pair that beats it.
            Vector pairs = findLeftoverPairs(seat.handCards);
            PlayerPiece pairTop = pairs.size() > 0 ? (PlayerPiece) ((Vector) pairs.firstElement()).firstElement() : null;
            if (pairs.size() > 0 && pairTop.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                for (int j = pairs.size() - 1; j >= 0; j--) {
                    PlayerPiece card = (PlayerPiece) ((Vector) pairs.elementAt(j)).firstElement();
                    if (card.value >> 4 > ((PlayerPiece) lastPlayedCards.firstElement()).value >> 4) {
                        PlayerPiece partner = (PlayerPiece) ((Vector) pairs.elementAt(j)).elementAt(1);
                        card.selected = true;
                        partner.selected = true;
                        return;
                    }
                }
                return;
            }
            Vector hints = findHintsOfType(seat.handCards, -3);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                // With four cards left and the highest beating pair of rank 11 or 12, that pair is
                // played instead of the lowest one.
                if (seat.handCards.size() == 4) {
                    PlayerPiece card = (PlayerPiece) ((Vector) hints.elementAt(0)).elementAt(0);
                    if (card.value >> 4 == 12 || card.value >> 4 == 11) {
                        hint = (Vector) hints.elementAt(0);
                    }
                }
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                // Then a pair split from a triple, and finally a bomb or rocket.
                Vector splitPairs = findHintsOfType(seat.handCards, 3);
                if (splitPairs.size() > 0) {
                    Vector hint = (Vector) splitPairs.elementAt(splitPairs.size() - 1);
                    for (; i < hint.size(); i++) {
                        ((PlayerPiece) hint.elementAt(i)).selected = true;
                    }
                } else {
                    selectBomb(seat);
                }
            }
        } else if (straightRank(lastPlayedCards) != -1) {
            // Every other shape: the last hint of the same type, which is the lowest that beats
            // for a hand in rank order, or else a bomb or rocket.
            Vector hints = findHintsOfType(seat.handCards, 7);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (pairChainRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 8);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (tripleChainRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 9);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.lastElement();
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (triplePairRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 10);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (tripleSingleRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 19);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (tripleRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 20);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.lastElement();
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (planeWingsRank(lastPlayedCards) != -1) {
            Vector hints = findHintsOfType(seat.handCards, 18);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                selectBomb(seat);
            }
        } else if (bombRank(lastPlayedCards) != -1 || fourWithTwoRank(lastPlayedCards) != -1) {
            // A bomb or a four with two wings is answered only by a higher bomb, or else by the
            // rocket.
            Vector hints = findHintsOfType(seat.handCards, 5);
            if (hints.size() > 0) {
                Vector hint = (Vector) hints.elementAt(hints.size() - 1);
                for (; i < hint.size(); i++) {
                    ((PlayerPiece) hint.elementAt(i)).selected = true;
                }
            } else {
                Vector rocket = findRocket(seat.handCards);
                if (rocket.size() > 0) {
                    Vector rocketCards = (Vector) rocket.lastElement();
                    int size = rocketCards.size();
                    for (; i < size; i++) {
                        ((PlayerPiece) rocketCards.elementAt(i)).selected = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the rank of the highest triple of a plane with wings, or -1. The size decides how
     * long the triple chain must be: 8 and 10 need two triples, 12 and 15 three, and 16 and 20
     * four; hasValidWings checks the rest. For 777 666 9 4 the result is 7.
     */
    public static int planeWingsRank(Vector cards) {
        int rank = -1;
        if (cards.size() == 8) {
            Vector chains = findTripleChains(cards, 6, false);
            if (chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        } else if (cards.size() == 10) {
            Vector chains = findTripleChains(cards, 6, false);
            if (chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        } else if (cards.size() == 12) {
            Vector chains = findTripleChains(cards, 9, false);
            if (chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        } else if (cards.size() == 15) {
            Vector chains = findTripleChains(cards, 9, false);
            // A 15-card play that also holds a four-triple chain is refused here.
            if (findTripleChains(cards, 12, false).size() <= 0 && chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        } else if (cards.size() == 16) {
            Vector chains = findTripleChains(cards, 12, false);
            if (chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        } else if (cards.size() == 20) {
            Vector chains = findTripleChains(cards, 12, false);
            if (chains.size() > 0 && hasValidWings(cards, chains)) {
                rank = ((PlayerPiece) ((Vector) chains.elementAt(0)).elementAt(0)).value >> 4;
            }
        }
        return rank;
    }

    // Marks the next hint for the player's own hand.
    private static void markHint(PlayerSeat seat) {
        int i = 0;
        // Hints are given only when following; with no last play nothing is marked and the marks
        // are left alone.
        if (lastPlayedCards.size() != 0) {
            clearMarks(seat);
            Vector cards = seat.getCards();
            // Each shape test that lastPlayedCards fits gets its own hint list and cursor;
            // pickHintStart marks the chosen group and returns the cursor to store.
            if (singleRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 2);
                if (hints.size() > 0) {
                    singleHintIndex = pickHintStart(singleHintIndex, hints);
                }
            }
            if (pairRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 3);
                if (hints.size() > 0) {
                    pairHintIndex = pickHintStart(pairHintIndex, hints);
                }
            }
            if (tripleRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 20);
                if (hints.size() > 0) {
                    tripleHintIndex = pickHintStart(tripleHintIndex, hints);
                }
            }
            if (triplePairRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 10);
                if (hints.size() > 0) {
                    triplePairHintIndex = pickHintStart(triplePairHintIndex, hints);
                }
            }
            if (tripleSingleRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 19);
                if (hints.size() > 0) {
                    tripleSingleHintIndex = pickHintStart(tripleSingleHintIndex, hints);
                }
            }
            if (straightRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 7);
                if (hints.size() > 0) {
                    straightHintIndex = pickHintStart(straightHintIndex, hints);
                }
            }
            if (pairChainRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 8);
                if (hints.size() > 0) {
                    straightHintIndex = pickHintStart(straightHintIndex, hints);
                }
            }
            // For a four with two wings only bombs are offered, cycling backwards: a cursor at 0
            // first wraps to the last, lowest bomb.
            if (fourWithTwoRank(lastPlayedCards) != -1) {
                Vector bombs = findBombs(cards);
                if (bombs.size() > 0) {
                    if (--bombHintIndex < 0) {
                        bombHintIndex = bombs.size() - 1;
                    }
                    Vector bomb = (Vector) bombs.elementAt(bombHintIndex);
                    for (int j = 0; j < bomb.size(); j++) {
                        ((PlayerPiece) bomb.elementAt(j)).selected = true;
                    }
                }
            }
            if (tripleChainRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 9);
                if (hints.size() > 0) {
                    tripleChainHintIndex = pickHintStart(tripleChainHintIndex, hints);
                }
            }
            if (planeWingsRank(lastPlayedCards) != -1) {
                Vector hints = findHints(cards, 18);
                if (hints.size() > 0) {
                    planeWingsHintIndex = pickHintStart(planeWingsHintIndex, hints);
                }
            }
            // For a bomb, the candidates are the rocket followed by every bomb of higher rank; the
            // cursor steps back and is clamped to the list.
            if (bombRank(lastPlayedCards) != -1) {
                Vector bombs = findBombs(cards);
                Vector rocket = findRocket(cards);
                if (bombs.size() > 0) {
                    Vector higher = new Vector<>();
                    if (rocket.size() > 0) {
                        higher.addElement(rocket.firstElement());
                    }
                    for (int j = 0; j < bombs.size(); j++) {
                        Vector bomb = (Vector) bombs.elementAt(j);
                        if (bombRank(bomb) > bombRank(lastPlayedCards)) {
                            higher.addElement(bomb);
                        }
                    }
                    bombs.removeAllElements();
                    if (higher.size() > 0) {
                        if (--bombHintIndex < 0) {
                            bombHintIndex = higher.size() - 1;
                        }
                        if (bombHintIndex > higher.size() - 1) {
                            bombHintIndex = higher.size() - 1;
                        }
                        Vector chosen = (Vector) higher.elementAt(bombHintIndex);
                        for (; i < chosen.size(); i++) {
                            ((PlayerPiece) chosen.elementAt(i)).selected = true;
                        }
                    }
                    // When the hand holds any bomb the search ends here; the rocket alone is
                    // marked only when the hand has no bombs.
                    return;
                }
                if (rocket.size() > 0) {
                    Vector rocketCards = (Vector) rocket.firstElement();
                    for (; i < rocketCards.size(); i++) {
                        ((PlayerPiece) rocketCards.elementAt(i)).selected = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the rank of the top triple of a chain of two or more triples stepping down by one,
     * or -1. It compares cards mirrored from both ends, whose rank gap must be size / 3 - 1 - 2 ×
     * (i / 3), and checks that the first, last and, for an odd count, middle three cards match.
     * For 888 777 666: at i = 0, 8 - 6 = 2 = 3 - 1 - 0; at i = 3, 7 - 7 = 0 = 3 - 1 - 2; the
     * result is 8.
     */
    public static int tripleChainRank(Vector cards) {
        if (cards.size() >= 6 && cards.size() % 3 == 0) {
            for (int i = 0; i < cards.size() / 2; i += 3) {
                if (((PlayerPiece) cards.elementAt(i)).value >> 4 >= 13) {
                    return -1;
                }
                if ((((PlayerPiece) cards.elementAt(i)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(cards.size() - 1 - i)).value >> 4)
                        != cards.size() / 3 - 1 - i / 3 * 2) {
                    return -1;
                }
                if ((((PlayerPiece) cards.elementAt(i + 1)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(cards.size() - 1 - 1 - i)).value >> 4)
                        != cards.size() / 3 - 1 - i / 3 * 2) {
                    return -1;
                }
                if ((((PlayerPiece) cards.elementAt(i + 2)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(cards.size() - 1 - 2 - i)).value >> 4)
                        != cards.size() / 3 - 1 - i / 3 * 2) {
                    return -1;
                }
                if (((PlayerPiece) cards.elementAt(0)).value >> 4 != ((PlayerPiece) cards.elementAt(1)).value >> 4
                        || ((PlayerPiece) cards.elementAt(0)).value >> 4 != ((PlayerPiece) cards.elementAt(2)).value >> 4) {
                    return -1;
                }
                if (((PlayerPiece) cards.elementAt(cards.size() - 1)).value >> 4
                        != ((PlayerPiece) cards.elementAt(cards.size() - 2)).value >> 4
                        || ((PlayerPiece) cards.elementAt(cards.size() - 1)).value >> 4
                        != ((PlayerPiece) cards.elementAt(cards.size() - 3)).value >> 4) {
                    return -1;
                }
                if (cards.size() / 3 % 2 != 0) {
                    int middle = cards.size() / 3 / 2;
                    if (((PlayerPiece) cards.elementAt(middle * 3)).value >> 4
                            != ((PlayerPiece) cards.elementAt(middle * 3 + 1)).value >> 4
                            || ((PlayerPiece) cards.elementAt(middle * 3)).value >> 4
                            != ((PlayerPiece) cards.elementAt(middle * 3 + 2)).value >> 4) {
                        return -1;
                    }
                }
            }
            return ((PlayerPiece) cards.elementAt(0)).value >> 4;
        }
        return -1;
    }

    /**
     * Builds the bottom bar meters, the opponent card counters, the card record meters and the
     * level labels. It must run after AssetLoader.loadMap, because the meters hang on cardRecord,
     * which onLayer sets.
     */
    private void initBoard() {
        infoLayer.setTouchable(false);
        propMeters = new DigitSprite[GameConfig.itemCounts.length];
        (multipleMeter = new DigitSprite(Textures.shuzi3Image, 23, 26, 0)).setValue(bombMultiplier);
        multipleMeter.setX(833.0F);
        multipleMeter.setY(508.0F);
        multipleMeter.setSpacing(-5);
        infoLayer.addChild(multipleMeter);
        (goldMeter = new DigitSprite(Textures.shuzi8Image, 19, 21, 1)).setValue(GameConfig.goldCount);
        goldMeter.setX(380.0F);
        goldMeter.setY(43.0F);
        goldMeter.setSpacing(-5);
        infoLayer.addChild(goldMeter);
        beanMeter = new DigitSprite(Textures.shuzi4Image, 23, 26, 0);
        beanMeter.setValue(GameConfig.coins);
        beanMeter.setX(50.0F);
        beanMeter.setY(510.0F);
        beanMeter.setSpacing(-10);
        infoLayer.addChild(beanMeter);
        (rightCounter = new DigitSprite(Textures.shuzi3Image, 23, 26, 0)).setValue(0);
        rightCounter.setX(803.0F);
        rightCounter.setY(230.0F);
        rightCounter.setSpacing(-5);
        addChild(rightCounter);
        rightCounter.setVisible(false);
        (leftCounter = new DigitSprite(Textures.shuzi3Image, 23, 26, 2)).setValue(0);
        leftCounter.setX(150.0F);
        leftCounter.setY(230.0F);
        leftCounter.setSpacing(-5);
        addChild(leftCounter);
        leftCounter.setVisible(false);
        // Resets the per-rank counts for a new table: the two jokers at indexes 0 and 1, and four
        // of each other rank.
        cardCountMeters = new DigitSprite[(cardCounts = new int[]{1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}).length];
        for (int i = 0; i < cardCountMeters.length; i++) {
            cardCountMeters[i] = new DigitSprite(Textures.shuzi4Image, 23, 26, 0);
            cardCountMeters[i].setSpacing(-5);
            // The meters sit 28 pixels apart from x 285, one per rank, starting from the high end.
            cardCountMeters[i].setX(i * 28 + 285);
            cardCountMeters[i].setY(112.0F);
            cardCountMeters[i].setValue(cardCounts[i]);
            cardRecord.addChild(cardCountMeters[i]);
        }
        // The card record is shown only when SaveData's vipActive flag is set.
        cardRecord.setVisible(SaveData.getInstance().vipActive);
        levelLabel = new TextSprite(new TextPainter(20));
        // The level name and the win streak both follow GameConfig.exchangeMode.
        levelLabel.setText(GameConfig.levelNames[GameConfig.exchangeMode]);
        levelLabel.setX(333.0F);
        levelLabel.setY(512.0F);
        infoLayer.addChild(levelLabel);
        winStreakMeter = new DigitSprite(Textures.shuzi3Image, 23, 26, 0);
        winStreakMeter.setValue(GameConfig.streakCounts[GameConfig.exchangeMode]);
        winStreakMeter.setX(695.0F);
        winStreakMeter.setY(508.0F);
        winStreakMeter.setSpacing(-5);
        infoLayer.addChild(winStreakMeter);
    }

    /**
     * Builds what the map does not: the notice ticker that update() drives (hidden, so the first
     * notice shows at once) and the chat layer that holds the "wenzi" sprite.
     */
    private void loadLayout() {
        broadcastLabel = new TextLabel(180.0F, 40.0F, 600.0F, 30.0F);
        broadcastLabel.setVisible(false);
        addChild(broadcastLabel);
        addChild(chatLayer);
    }

    // Marks the lowest bomb, or else the rocket.
    private static boolean selectBomb(PlayerSeat seat) {
        Vector bombs = findBombs(seat.handCards);
        if (bombs.size() > 0) {
            // The last bomb in a list found in hand order, which is the lowest one.
            Vector bomb = (Vector) bombs.elementAt(bombs.size() - 1);
            for (int i = 0; i < bomb.size(); i++) {
                ((PlayerPiece) bomb.elementAt(i)).selected = true;
            }
            return true;
        }
        Vector rocket = findRocket(seat.handCards);
        if (rocket.size() > 0) {
            Vector rocketCards = (Vector) rocket.lastElement();
            int size = rocketCards.size();
            for (int i = 0; i < size; i++) {
                ((PlayerPiece) rocketCards.elementAt(i)).selected = true;
            }
            return true;
        }
        // False when the seat holds neither a bomb nor the rocket; callers then choose their own
        // fallback.
        return false;
    }

    /**
     * Returns the rank of the triple in five cards made of a triple and a pair, or -1. The triple
     * may come first, last, or in the middle with the pair's cards at both ends; for 9 9 7 7 7 the
     * result is 7, the triple's rank, not the pair's.
     */
    public static int triplePairRank(Vector cards) {
        if (cards.size() == 5) {
            int rank1 = ((PlayerPiece) cards.elementAt(0)).value >> 4;
            int rank2 = ((PlayerPiece) cards.elementAt(1)).value >> 4;
            int rank3 = ((PlayerPiece) cards.elementAt(2)).value >> 4;
            int rank4 = ((PlayerPiece) cards.elementAt(3)).value >> 4;
            int rank5 = ((PlayerPiece) cards.elementAt(4)).value >> 4;
            if (rank1 == rank2 && rank1 == rank3 && rank4 == rank5) {
                return rank1;
            }
            if (rank3 == rank4 && rank3 == rank5 && rank1 == rank2) {
                return rank3;
            }
            if (rank2 == rank3 && rank2 == rank4 && rank1 == rank5) {
                return rank2;
            }
        }
        return -1;
    }

    /**
     * Gives the first call to the seat flagged hasMarkedCard; the inner loop only runs for a seat
     * that holds cards. Setting phaseRunning and phaseStartTime starts the one-second bidding
     * steps in update.
     */
    private void beginBidding() {
        gameState = 2;
        for (int i = 0; i < players.size(); i++) {
            PlayerSeat seat = (PlayerSeat) players.elementAt(i);
            for (int j = 0; j < seat.getCards().size(); j++) {
                if (seat.hasMarkedCard) {
                    activePlayer = seat;
                    break;
                }
            }
        }
        phaseRunning = true;
        phaseStartTime = System.currentTimeMillis();
    }

    /**
     * Rank of three cards of one rank, or -1 for any other size.
     */
    public static int tripleRank(Vector cards) {
        if (cards.size() == 3) {
            PlayerPiece card1 = (PlayerPiece) cards.elementAt(0);
            PlayerPiece card2 = (PlayerPiece) cards.elementAt(1);
            PlayerPiece card3 = (PlayerPiece) cards.elementAt(2);
            if (card1.value >> 4 == card2.value >> 4 && card1.value >> 4 == card3.value >> 4) {
                return card1.value >> 4;
            }
        }
        return -1;
    }

    /**
     * Ends calling: the highest call becomes finalCallPoint and multiplies the stake, and the game
     * moves to state 5 for grabbing. The first seat in players whose call equals the highest
     * becomes the caller, and the seat after it is offered the grab at once.
     */
    private void endBidding() {
        System.out.println("curMaxCallPoint=" + curCallPoint);
        finalCallPoint = curCallPoint;
        bombMultiplier *= finalCallPoint;
        multipleMeter.setValueAligned(bombMultiplier, 0);
        gameState = 5;
        landlordGrabbed = false;
        int i = 0;
        while (i < players.size()) {
            PlayerSeat seat = (PlayerSeat) players.elementAt(i);
            if (seat.callPoint != curCallPoint) {
                i++;
                continue;
            }
            seat.isCaller = true;
            seat.grabbing = true;
            PlayerSeat next = findNextPlayer(seat);
            // The human seat gets the grab buttons; a computer seat picks status 3 (grab) or 4
            // (decline) at random from RandomUtil.randomInt(3, 4).
            if (next.type == 3) {
                grabLayer.setVisible(true);
            } else {
                int choice = RandomUtil.randomInt(3, 4);
                next.setStatus(choice);
                next.statusShown = true;
                next.grabbing = choice == 3;
                // A grab doubles the stake and takes grabbing away from the caller, so a call of 2
                // becomes a multiplier of 4.
                if (next.grabbing) {
                    bombMultiplier *= 2;
                    playBombEffect();
                    SoundManager.getInstance().playEffect(SoundManager.qdzSound, 1);
                    seat.grabbing = false;
                } else {
                    SoundManager.getInstance().playEffect(SoundManager.bqdzSound, 1);
                }
            }
            // Only the first matching seat is handled.
            break;
        }
    }

    /**
     * Returns the rank of the top card of a straight of five or more cards below rank 13, in
     * descending order, or -1. Each pair of cards mirrored from both ends must be size - 1 - 2i
     * ranks apart: for 9 8 7 6 5, 9 - 5 = 4 and 8 - 6 = 2, giving 9.
     */
    public static int straightRank(Vector cards) {
        if (cards.size() >= 5) {
            for (int i = 0; i < cards.size() / 2; i++) {
                // Only the first card is tested against rank 13; in a descending straight it is
                // the highest.
                if (((PlayerPiece) cards.elementAt(0)).value >> 4 >= 13) {
                    return -1;
                }
                if ((((PlayerPiece) cards.elementAt(i)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(cards.size() - 1 - i)).value >> 4)
                        != cards.size() - 1 - i * 2) {
                    return -1;
                }
                // Mirror gaps alone would accept 9 8 8 6 5 (9 - 5 = 4, 8 - 6 = 2) or 10 8 7 6 5 5. So
                // each card of the pair must also be one rank above the card after it.
                if ((((PlayerPiece) cards.elementAt(i)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(i + 1)).value >> 4) != 1
                        || (((PlayerPiece) cards.elementAt(cards.size() - 2 - i)).value >> 4)
                        - (((PlayerPiece) cards.elementAt(cards.size() - 1 - i)).value >> 4) != 1) {
                    return -1;
                }
            }
            return ((PlayerPiece) cards.elementAt(0)).value >> 4;
        }
        return -1;
    }

    /**
     * Returns the rank of the top pair of three or more pairs stepping down by one, or -1.
     * findPairs must find one pair per two cards, then each pair must be below rank 13 and one
     * rank from the next: 8 8 7 7 6 6 gives 8.
     */
    public static int pairChainRank(Vector cards) {
        int rank;
        if (cards.size() < 6) {
            rank = -1;
        } else if (cards.size() % 2 != 0) {
            rank = -1;
        } else {
            if (findPairs(cards).size() == cards.size() / 2) {
                for (int i = 0; i < cards.size(); i += 2) {
                    if (((PlayerPiece) cards.elementAt(i)).value >> 4 >= 13) {
                        return -1;
                    }
                    if (i + 2 < cards.size() && Math.abs((((PlayerPiece) cards.elementAt(i)).value >> 4)
                            - (((PlayerPiece) cards.elementAt(i + 2)).value >> 4)) != 1) {
                        return -1;
                    }
                }
                return ((PlayerPiece) cards.elementAt(0)).value >> 4;
            }
            rank = -1;
        }
        return rank;
    }

    /**
     * Rank of two cards of equal rank, or -1 for any other play.
     */
    public static int pairRank(Vector cards) {
        if (cards.size() == 2) {
            PlayerPiece card1 = (PlayerPiece) cards.elementAt(0);
            PlayerPiece card2 = (PlayerPiece) cards.elementAt(1);
            if (card1.value >> 4 == card2.value >> 4) {
                return card1.value >> 4;
            }
        }
        return -1;
    }

    /**
     * Returns fours of adjacent equal-rank cards, each as one group, in hand order; i jumps past a
     * found four.
     */
    public static Vector findBombs(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i + 3 < cards.size()) {
                PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                PlayerPiece card3 = (PlayerPiece) cards.elementAt(i + 2);
                PlayerPiece card4 = (PlayerPiece) cards.elementAt(i + 3);
                if (card1.value >> 4 == card2.value >> 4 && card1.value >> 4 == card3.value >> 4
                        && card3.value >> 4 == card4.value >> 4) {
                    Vector bomb = new Vector<>();
                    bomb.addElement(card1);
                    bomb.addElement(card2);
                    bomb.addElement(card3);
                    bomb.addElement(card4);
                    result.addElement(bomb);
                    i += 3;
                }
            }
        }
        return result;
    }

    /**
     * Returns pairs of adjacent equal-rank cards and passes over any run of three or four: for 7 7
     * 7 5 5 the triple is skipped and 5 5 is the only pair. Many callers count pairs with it, so a
     * triple or bomb in the input never adds a pair.
     */
    public static Vector findPairs(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i + 1 < cards.size()) {
                PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                if (card1.value >> 4 == card2.value >> 4) {
                    boolean isPair;
                    if (i + 2 < cards.size()) {
                        PlayerPiece card3 = (PlayerPiece) cards.elementAt(i + 2);
                        if (card1.value >> 4 == card2.value >> 4 && card2.value >> 4 == card3.value >> 4) {
                            i += 2;
                            isPair = false;
                        } else {
                            isPair = true;
                        }
                    } else {
                        isPair = true;
                    }
                    if (isPair) {
                        Vector pair = new Vector<>();
                        pair.addElement(card1);
                        pair.addElement(card2);
                        result.addElement(pair);
                        i++;
                    }
                }
            }
        }
        return result;
    }

    // Splits a hand into playable groups: rocket, bombs, planes, triples, straights, pair chains, then pairs and singles.
    public static Vector splitHands(Vector cards) {
        int i = 1;
        Vector result = new Vector<>();
        // Peels a copy in order; removeCards returns the same vector each time, so every name
        // below refers to that one shrinking copy.
        Vector rest = new Vector<>();
        for (int j = 0; j < cards.size(); j++) {
            rest.addElement(cards.elementAt(j));
        }
        Vector rocket = findRocket(rest);
        Vector noRocket = removeCards(rest, rocket);
        Vector bombs = findBombs(noRocket);
        int bombCount = bombs.size();
        Vector noBombs = removeCards(noRocket, bombs);
        Vector tripleChains = findTripleChains(noBombs, 0, false);
        Vector noTripleChains = removeCards(noBombs, tripleChains);
        Vector triples = findTriples(noTripleChains);
        Vector noTriples = removeCards(noTripleChains, triples);
        Vector straights = findStraights(noTriples, 0, false);
        Vector noStraights = removeCards(noTriples, straights);
        Vector pairChains = findPairChains(noStraights, 0, false);
        Vector noPairChains = removeCards(noStraights, pairChains);
        Vector pairs = findPairs(noPairChains);
        Vector noPairs = removeCards(noPairChains, pairs);
        Vector singles = findSingleRanks(noPairs);
        removeCards(noPairs, singles);
        // Triple chains and triples get wings from the leftover singles and pairs, and
        // attachKickers reads the size of lastPlayedCards to choose them. When it returns no
        // groups, the bare chains or triples are used.
        Vector planes = attachKickers(cards, singles, pairs, tripleChains);
        Vector planeGroups = planes.size() <= 0 ? tripleChains : planes;
        Vector tripleKickers = attachKickers(cards, singles, pairs, triples);
        Vector tripleGroups = tripleKickers.size() <= 0 ? triples : tripleKickers;
        // Each kind is sorted high first and then appended in reverse, so bigGroups lists the
        // rocket, bombs, planes, triples, straights and pair chains in that order, lowest group
        // first within each kind.
        Vector bigGroups = appendReversed(appendReversed(appendReversed(appendReversed(appendReversed(
                appendReversed(result, rocket), bombs), sortGroups(planeGroups)), sortGroups(tripleGroups)),
                sortGroups(straights)), sortGroups(pairChains));
        // Singles and pairs are merged and insertion-sorted by first card, lowest first, so they
        // interleave by rank.
        Vector smallGroups = appendReversed(appendReversed(new Vector(), singles), pairs);
        for (int j = 1; j < smallGroups.size(); j++) {
            Vector group = (Vector) smallGroups.elementAt(j);
            PlayerPiece card = (PlayerPiece) group.elementAt(0);
            int k = j - 1;
            do {
                int rankBits = card.value >> 4 << 4;
                int key = card.value & 0xf | rankBits;
                int otherRankBits = ((PlayerPiece) ((Vector) smallGroups.elementAt(k)).elementAt(0)).value >> 4 << 4;
                if (key >= (((PlayerPiece) ((Vector) smallGroups.elementAt(k)).elementAt(0)).value & 0xf | otherRankBits)) {
                    break;
                }
                smallGroups.setElementAt(smallGroups.elementAt(k), k + 1);
                k--;
            } while (k != -1);
            k++;
            smallGroups.setElementAt(group, k);
        }
        Vector groups = appendAll(bigGroups, smallGroups);
        // With exactly two groups and the second led by a card of rank 12 or 13, all groups are
        // re-sorted high first.
        if (groups.size() == 2) {
            PlayerPiece card = (PlayerPiece) ((Vector) groups.elementAt(1)).elementAt(0);
            if (card.value >> 4 == 13 || card.value >> 4 == 12) {
                for (; i < groups.size(); i++) {
                    Vector group = (Vector) groups.elementAt(i);
                    PlayerPiece first = (PlayerPiece) group.elementAt(0);
                    int j = i - 1;
                    do {
                        int rankBits = first.value >> 4 << 4;
                        int key = first.value & 0xf | rankBits;
                        int otherRankBits = ((PlayerPiece) ((Vector) groups.elementAt(j)).elementAt(0)).value >> 4 << 4;
                        if (key <= (((PlayerPiece) ((Vector) groups.elementAt(j)).elementAt(0)).value & 0xf | otherRankBits)) {
                            break;
                        }
                        groups.setElementAt(groups.elementAt(j), j + 1);
                        j--;
                    } while (j != -1);
                    j++;
                    groups.setElementAt(group, j);
                }
            }
        }
        // When every group but one is a bomb, the first and last groups swap places.
        if (bombCount == groups.size() - 1) {
            Vector first = (Vector) groups.elementAt(0);
            groups.setElementAt(groups.elementAt(groups.size() - 1), 0);
            groups.setElementAt(first, groups.size() - 1);
        }
        return groups;
    }

    // Rates a hand's strength from the groups it can be split into.
    public static int scoreHand(Vector cards) {
        // Works on a copy. Points: rocket 30, each bomb 28, a lone rank-14 joker 16, a lone
        // rank-15 joker 14, a two 8, each rank-12 card 6, each triple chain 26, triple 12,
        // straight 10, pair chain 8 and pair 2; single cards add nothing.
        Vector rest = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            rest.addElement(cards.elementAt(i));
        }
        Vector rocket = findRocket(rest);
        Vector noRocket = removeCards(rest, rocket);
        int score;
        if (rocket.size() > 0) {
            score = 30;
        } else {
            score = 0;
        }
        Vector bombs = findBombs(noRocket);
        int bombCount = bombs.size();
        if (bombCount > 0) {
            score += bombCount * 28;
        }
        Vector remaining = removeCards(noRocket, bombs);
        Vector lowJoker = findLowJoker(remaining);
        if (lowJoker.size() > 0) {
            remaining = removeCards(remaining, lowJoker);
            score += 16;
        }
        Vector highJoker = findHighJoker(remaining);
        if (highJoker.size() > 0) {
            score += 14;
            remaining = removeCards(remaining, highJoker);
        }
        Vector twos = findTwo(remaining);
        if (twos.size() > 0) {
            score += twos.size() * 8;
            remaining = removeCards(remaining, twos);
        }
        Vector aces = findAces(remaining);
        if (aces.size() > 0) {
            score += aces.size() * 6;
            remaining = removeCards(remaining, aces);
        }
        Vector tripleChains = findTripleChains(remaining, 0, false);
        int tripleChainCount = tripleChains.size();
        if (tripleChainCount > 0) {
            score += tripleChainCount * 26;
        }
        Vector noTripleChains = removeCards(remaining, tripleChains);
        Vector triples = findTriples(noTripleChains);
        int tripleCount = triples.size();
        if (tripleCount > 0) {
            score += tripleCount * 12;
        }
        Vector noTriples = removeCards(noTripleChains, triples);
        Vector straights = findStraights(noTriples, 0, false);
        int straightCount = straights.size();
        if (straightCount > 0) {
            score += straightCount * 10;
        }
        Vector noStraights = removeCards(noTriples, straights);
        Vector pairChains = findPairChains(noStraights, 0, false);
        int pairChainCount = pairChains.size();
        if (pairChainCount > 0) {
            score += pairChainCount * 8;
        }
        Vector noPairChains = removeCards(noStraights, pairChains);
        Vector pairs = findPairs(noPairChains);
        int pairCount = pairs.size();
        int total = pairCount > 0 ? score + pairCount * 2 : score;
        removeCards(noPairChains, pairs);
        // For a hand holding the rocket, one bomb, two triples and one pair, and no twos or
        // rank-12 cards, the total is 30 + 28 + 2 × 12 + 2 = 84.
        return total;
    }

    /**
     * Returns the rank of the triple in four cards made of a triple and one different card at
     * either end; 8 8 8 4 gives 8 and 8 8 8 8 gives -1.
     */
    public static int tripleSingleRank(Vector cards) {
        if (cards.size() == 4) {
            int rank1 = ((PlayerPiece) cards.elementAt(0)).value >> 4;
            int rank2 = ((PlayerPiece) cards.elementAt(1)).value >> 4;
            int rank3 = ((PlayerPiece) cards.elementAt(2)).value >> 4;
            int rank4 = ((PlayerPiece) cards.elementAt(3)).value >> 4;
            if (rank1 == rank2 && rank1 == rank3 && rank4 != rank1) {
                return rank1;
            }
            if (rank2 == rank3 && rank3 == rank4 && rank1 != rank2) {
                return rank2;
            }
        }
        return -1;
    }

    /**
     * Returns the rank of a four carrying two wings, or -1. Six cards need a four and at least two
     * single ranks; eight cards need a four and at least two pairs, and findPairs finds none
     * inside the four itself. A four with the rocket fails, since findSingleRanks drops both
     * jokers.
     */
    public static int fourWithTwoRank(Vector cards) {
        if (cards.size() == 6) {
            Vector bombs = findBombs(cards);
            if (bombs.size() > 0) {
                PlayerPiece bombCard = (PlayerPiece) ((Vector) bombs.firstElement()).firstElement();
                Vector singles = findSingleRanks(cards);
                if (singles.size() >= 2) {
                    return bombCard.value >> 4;
                }
            }
        } else if (cards.size() == 8) {
            Vector bombs = findBombs(cards);
            if (bombs.size() > 0) {
                PlayerPiece bombCard = (PlayerPiece) ((Vector) bombs.firstElement()).firstElement();
                if (findPairs(cards).size() >= 2) {
                    return bombCard.value >> 4;
                }
            }
        }
        return -1;
    }

    // Decides how many points a computer player calls, from jokers, bombs and twos in the hand.
    public static int chooseCallPoint(Vector cards) {
        int point = 0;
        Vector rest = new Vector<>();
        int cardCount = cards.size();
        for (int i = 0; i < cardCount; i++) {
            rest.add(cards.elementAt(i));
        }
        byte strength;
        // Both jokers give a strength of 8 and are removed. One joker gives its rank minus 11, so
        // 4 for rank 15 and 3 for rank 14, and no joker gives 0.
        if (hasTwoJokers(rest)) {
            int jokerScanSize = rest.size();
            int removed = 0;
            for (int i = 0; i < jokerScanSize; i++) {
                if (((PlayerPiece) rest.elementAt(i)).value >> 4 > 13) {
                    rest.remove(i);
                    i--;
                    removed++;
                    if (removed == 2) {
                        break;
                    }
                }
            }
            strength = 8;
        } else {
            int jokerScanSize = rest.size();
            int i = 0;
            while (true) {
                if (i >= jokerScanSize) {
                    strength = 0;
                    break;
                }
                int rank = ((PlayerPiece) rest.elementAt(i)).value >> 4;
                if (rank > 13) {
                    rank -= 15;
                    rest.remove(i);
                    strength = (byte) (rank + 4);
                    break;
                }
                i++;
            }
        }
        Vector bombs = findBombs(rest);
        int bombCount = bombs.size();
        // Each bomb adds 6 and removes one card of its rank, so three of its cards stay in rest
        // for the twos count below.
        if (bombCount > 0) {
            for (int i = 0; i < bombCount; i++) {
                int rank = ((PlayerPiece) ((Vector) bombs.elementAt(i)).elementAt(0)).value >> 4;
                int restSize = rest.size();
                for (int j = 0; j < restSize; j++) {
                    if (((PlayerPiece) rest.elementAt(j)).value >> 4 == rank) {
                        rest.remove(j);
                        break;
                    }
                }
            }
            strength = (byte) (bombCount * 6 + strength);
        }
        int remainingSize = rest.size();
        for (int i = 0; i < remainingSize; i++) {
            // Each remaining rank-13 card adds 2.
            strength = ((PlayerPiece) rest.elementAt(i)).value >> 4 == 13 ? (byte) (strength + 2) : strength;
        }
        // A rank-15 joker and two twos make 4 + 2 + 2 = 8: with nobody calling yet that gives 2 or
        // 3, and 3 when the current call is 2. Strength 5 or 6 calls 1 or 2, or 2 over a 1.
        // Strength 3 or 4 calls only when nobody has, and must call 1 when bidPhase is 3. A call
        // that cannot top the current one stays 0.
        if (strength >= 7) {
            if (curCallPoint < 3) {
                point = curCallPoint == 2 ? 3 : RandomUtil.randomInt(2, 3);
            }
        } else if (strength >= 5) {
            if (curCallPoint < 2) {
                point = curCallPoint == 1 ? 2 : RandomUtil.randomInt(1, 2);
            }
        } else if (strength >= 3 && curCallPoint <= 0) {
            point = bidPhase != 3 ? RandomUtil.randomInt(0, 1) : 1;
        }
        return point;
    }

    /**
     * Returns triples of adjacent equal-rank cards, each as a group; a run of four is skipped
     * whole, so a bomb never yields a triple.
     */
    private static Vector findTriples(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i + 2 < cards.size()) {
                PlayerPiece card1 = (PlayerPiece) cards.elementAt(i);
                PlayerPiece card2 = (PlayerPiece) cards.elementAt(i + 1);
                PlayerPiece card3 = (PlayerPiece) cards.elementAt(i + 2);
                if (card1.value >> 4 == card2.value >> 4 && card2.value >> 4 == card3.value >> 4) {
                    if (i + 3 < cards.size()) {
                        if (((PlayerPiece) cards.elementAt(i + 3)).value >> 4 != card1.value >> 4) {
                            Vector triple = new Vector<>();
                            triple.addElement(card1);
                            triple.addElement(card2);
                            triple.addElement(card3);
                            result.addElement(triple);
                            i += 2;
                        } else {
                            i += 3;
                        }
                    } else {
                        Vector triple = new Vector<>();
                        triple.addElement(card1);
                        triple.addElement(card2);
                        triple.addElement(card3);
                        result.addElement(triple);
                        i += 2;
                    }
                }
            }
        }
        return result;
    }

    // Singles that are left after rockets, bombs, triple chains, triples, straights, pair chains and pairs are taken out.
    private static Vector findLeftoverSingles(Vector cards) {
        // Copies first because removeCards edits its first argument; the rocket's jokers are left
        // out entirely.
        Vector rest = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            rest.addElement(cards.elementAt(i));
        }
        Vector noRocket = removeCards(rest, findRocket(rest));
        Vector bombs = findBombs(noRocket);
        Vector noBombs = removeCards(noRocket, bombs);
        Vector tripleChains = findTripleChains(noBombs, 0, false);
        Vector noTripleChains = removeCards(noBombs, tripleChains);
        Vector triples = findTriples(noTripleChains);
        Vector noTriples = removeCards(noTripleChains, triples);
        Vector straights = findStraights(noTriples, 0, false);
        Vector noStraights = removeCards(noTriples, straights);
        Vector pairChains = findPairChains(noStraights, 0, false);
        Vector noPairChains = removeCards(noStraights, pairChains);
        Vector pairs = findPairs(noPairChains);
        return findSingleRanks(removeCards(noPairChains, pairs));
    }

    /**
     * Returns each triple of a hand of more than three cards with one kicker appended in place:
     * the last leftover single of the whole hand or, when there is none, the last card not of the
     * triple's rank. For 8 8 8 5 4 the kicker is 4.
     */
    private static Vector findTripleSingles(Vector cards) {
        Vector result;
        if (cards.size() > 3) {
            result = findTriples(cards);
            if (result.size() > 0) {
                int size = result.size();
                for (int i = 0; i < size; i++) {
                    Vector triple = (Vector) result.elementAt(i);
                    Vector singles = findLeftoverSingles(cards);
                    if (singles.size() <= 0) {
                        Vector others = new Vector<>(cards);
                        for (int j = others.size() - 1; j >= 0; j--) {
                            PlayerPiece card = (PlayerPiece) others.elementAt(j);
                            PlayerPiece tripleCard = (PlayerPiece) triple.firstElement();
                            if (card.value >> 4 == tripleCard.value >> 4) {
                                others.remove(j);
                            }
                        }
                        triple.add((PlayerPiece) others.lastElement());
                    } else {
                        triple.add((PlayerPiece) ((Vector) singles.lastElement()).firstElement());
                    }
                }
                return result;
            }
            result = new Vector<>();
        } else {
            result = new Vector<>();
        }
        return result;
    }

    /**
     * Returns each triple with the hand's last pair appended, the lowest pair in a hand kept in
     * rank order. A pair of twos or higher is used only when the hand has five cards or fewer;
     * otherwise, or with no pair at all, the list is empty.
     */
    private static Vector findTriplePairs(Vector cards) {
        Vector triples = findTriples(cards);
        if (triples.size() == 0) {
            triples = new Vector<>();
        } else {
            Vector pairs = findPairs(cards);
            if (pairs.size() > 0) {
                Vector pair = (Vector) pairs.lastElement();
                PlayerPiece card1 = (PlayerPiece) pair.elementAt(0);
                PlayerPiece card2 = (PlayerPiece) pair.elementAt(1);
                if (card1.value >> 4 < 13 || cards.size() <= 5) {
                    int size = triples.size();
                    for (int i = 0; i < size; i++) {
                        Vector triple = (Vector) triples.elementAt(i);
                        triple.add(card1);
                        triple.add(card2);
                    }
                    return triples;
                }
                triples = new Vector<>();
            } else {
                triples = new Vector<>();
            }
        }
        return triples;
    }

    /**
     * Same test as tripleSingleRank; isBetterHint uses this one for type 19.
     */
    private static int tripleWithSingle(Vector cards) {
        if (cards.size() == 4) {
            int rank1 = ((PlayerPiece) cards.elementAt(0)).value >> 4;
            int rank2 = ((PlayerPiece) cards.elementAt(1)).value >> 4;
            int rank3 = ((PlayerPiece) cards.elementAt(2)).value >> 4;
            int rank4 = ((PlayerPiece) cards.elementAt(3)).value >> 4;
            if (rank1 == rank2 && rank1 == rank3 && rank4 != rank1) {
                return rank1;
            }
            if (rank2 == rank3 && rank3 == rank4 && rank1 != rank2) {
                return rank2;
            }
        }
        return -1;
    }

    /**
     * Returns the first card of each rank in hand order as one-card groups, so type 2 single hints
     * may break pairs, triples and bombs.
     */
    private static Vector findDistinctRanks(Vector cards) {
        Vector result = new Vector<>();
        for (int i = 0; i < cards.size(); i++) {
            PlayerPiece card = (PlayerPiece) cards.elementAt(i);
            boolean isNew = true;
            for (int j = 0; j < result.size(); j++) {
                Vector group = (Vector) result.elementAt(j);
                for (int k = 0; k < group.size(); k++) {
                    if (card.value >> 4 == ((PlayerPiece) group.elementAt(k)).value >> 4) {
                        isNew = false;
                    }
                }
            }
            if (isNew) {
                Vector group = new Vector<>();
                group.addElement(card);
                result.addElement(group);
            }
        }
        return result;
    }

    /**
     * Commands arrive under the button sprite names from the map. Prop buttons spend one prop and
     * save at once; with none left they open ShopScene instead.
     */
    @Override
    public final void onCommand(Command command) {
        // The start button hides the start layer and sets state 0, so update begins dealing.
        if (command.getCommand().equals("button_kszz")) {
            startLayer.setVisible(false);
            gameState = 0;
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            SoundManager.getInstance().playEffect(SoundManager.sendSound, 1);
        } else if (command.getCommand().equals("button_chaojijiab")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            // itemCounts index 2 belongs to this button. Indexes 0, 1 and 3 belong to
            // button_haoyunkj, button_suzd and button_shanlmp.
            if (GameConfig.itemCounts[2] > 0) {
                GameConfig.itemCounts[2]--;
                SaveData.saveSkills();
                propCountMeters[2].setValue(GameConfig.itemCounts[2]);
                idleCounter = 0;
                grabLayer.setVisible(false);
                myPlayer.statusShown = true;
                myPlayer.setStatus(3);
                myPlayer.grabbing = true;
                bombMultiplier *= 2;
                playBombEffect();
                // Grabbing takes the role from both other seats by clearing their grabbing flags.
                PlayerSeat prevPlayer = findPrevPlayer(myPlayer);
                prevPlayer.grabbing = false;
                findPrevPlayer(prevPlayer).grabbing = false;
                SoundManager.getInstance().playEffect(SoundManager.qdzSound, 1);
                landlordGrabbed = true;
                // When the player was the caller, play starts after dealBottomCardsLater's one-second
                // delay.
                if (myPlayer.isCaller) {
                    dealBottomCardsLater();
                }
                playBombEffect();
                // A second Timer fires RepeatTickTask one second later on its own thread, and the
                // task receives the timer.
                Timer timer = new Timer();
                timer.schedule(new RepeatTickTask(this, timer), 1000L);
            } else {
                addChild(new ShopScene());
            }
        } else if (command.getCommand().equals("button_shanlmp")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            if (GameConfig.itemCounts[3] > 0) {
                GameConfig.itemCounts[3]--;
                SaveData.saveSkills();
                propCountMeters[3].setValue(GameConfig.itemCounts[3]);
                // Reveals both opponents' hands and hides the prop layer.
                leftPlayer.revealed = true;
                rightPlayer.revealed = true;
                showCardLayer.setVisible(false);
            } else {
                addChild(new ShopScene());
            }
        } else if (command.getCommand().equals("button_haoyunkj")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            if (GameConfig.itemCounts[0] > 0) {
                GameConfig.itemCounts[0]--;
                SaveData.saveSkills();
                propCountMeters[0].setValue(GameConfig.itemCounts[0]);
                startLayer.setVisible(false);
                gameState = 0;
                SoundManager.getInstance().playEffect(SoundManager.sendSound, 1);
                // itemFlags[0] and itemFlags[1] record which start prop was used for this deal.
                GameConfig.itemFlags[0] = true;
            } else {
                addChild(new ShopScene());
            }
        } else if (command.getCommand().equals("button_suzd")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            if (GameConfig.itemCounts[1] > 0) {
                GameConfig.itemCounts[1]--;
                SaveData.saveSkills();
                propCountMeters[1].setValue(GameConfig.itemCounts[1]);
                startLayer.setVisible(false);
                gameState = 0;
                SoundManager.getInstance().playEffect(SoundManager.sendSound, 1);
                GameConfig.itemFlags[1] = true;
            } else {
                addChild(new ShopScene());
            }
        } else if (command.getCommand().equals("button_gaming_yifen")) {
            // Each call button records the seat's call, hides the call layer and restarts the
            // one-second bidding step; curCallPoint only ever rises.
            phaseStartTime = System.currentTimeMillis();
            curCallPoint = Math.max(curCallPoint, 1);
            callLayer.setVisible(false);
            callLayer.setTouchable(false);
            myPlayer.callSprite.setAction(1);
            myPlayer.callSprite.setVisible(true);
            myPlayer.callSprite.setScaleX(0.3F);
            myPlayer.callSprite.setScaleY(0.3F);
            myPlayer.callSprite.animateScale(0, 1.0F, 0.03F);
            myPlayer.callPoint = 1;
            phaseRunning = true;
            SoundManager.getInstance().playEffect(SoundManager.gcallSound1, 1);
        } else if (command.getCommand().equals("button_gaming_liangfen")) {
            phaseStartTime = System.currentTimeMillis();
            curCallPoint = Math.max(curCallPoint, 2);
            callLayer.setVisible(false);
            callLayer.setTouchable(false);
            myPlayer.callSprite.setAction(2);
            myPlayer.callSprite.setVisible(true);
            myPlayer.callSprite.setScaleX(0.3F);
            myPlayer.callSprite.setScaleY(0.3F);
            myPlayer.callSprite.animateScale(0, 1.0F, 0.03F);
            myPlayer.callPoint = 2;
            phaseRunning = true;
            SoundManager.getInstance().playEffect(SoundManager.gcallSound2, 1);
        } else if (command.getCommand().equals("button_gaming_sanfen")) {
            phaseStartTime = System.currentTimeMillis();
            curCallPoint = Math.max(curCallPoint, 3);
            callLayer.setVisible(false);
            callLayer.setTouchable(false);
            // A call of 3 cannot be topped, so bidPhase jumps to 3 and the next step ends bidding.
            bidPhase = 3;
            myPlayer.callSprite.setAction(3);
            myPlayer.callSprite.setVisible(true);
            myPlayer.callSprite.setScaleX(0.3F);
            myPlayer.callSprite.setScaleY(0.3F);
            myPlayer.callSprite.animateScale(0, 1.0F, 0.03F);
            myPlayer.callPoint = 3;
            phaseRunning = true;
            SoundManager.getInstance().playEffect(SoundManager.gcallSound3, 1);
        } else if (command.getCommand().equals("button_gaming_bujiao")) {
            phaseStartTime = System.currentTimeMillis();
            curCallPoint = Math.max(curCallPoint, 0);
            callLayer.setVisible(false);
            callLayer.setTouchable(false);
            myPlayer.callSprite.setAction(0);
            myPlayer.callSprite.setVisible(true);
            myPlayer.callSprite.setScaleX(0.3F);
            myPlayer.callSprite.setScaleY(0.3F);
            myPlayer.callSprite.animateScale(0, 1.0F, 0.03F);
            myPlayer.callPoint = 0;
            phaseRunning = true;
            SoundManager.getInstance().playEffect(SoundManager.gcallSound4, 1);
        } else if (command.getCommand().equals("button_qdizhu")) {
            // Same grab as button_chaojijiab, without spending a prop or scheduling
            // RepeatTickTask; when the player was the caller, dealBottomCardsLater runs.
            idleCounter = 0;
            grabLayer.setVisible(false);
            myPlayer.statusShown = true;
            myPlayer.setStatus(3);
            myPlayer.grabbing = true;
            bombMultiplier *= 2;
            playBombEffect();
            PlayerSeat prevPlayer = findPrevPlayer(myPlayer);
            prevPlayer.grabbing = false;
            findPrevPlayer(prevPlayer).grabbing = false;
            SoundManager.getInstance().playEffect(SoundManager.qdzSound, 1);
            landlordGrabbed = true;
            if (myPlayer.isCaller) {
                dealBottomCardsLater();
            }
        } else if (command.getCommand().equals("button_buqiang")) {
            // Declines the grab with status 4. The grab phase in update then moves on from this
            // seat, and when the player was the caller the bottom cards follow a second later.
            idleCounter = 0;
            grabLayer.setVisible(false);
            myPlayer.statusShown = true;
            myPlayer.setStatus(4);
            SoundManager.getInstance().playEffect(SoundManager.bqdzSound, 1);
            if (myPlayer.isCaller) {
                dealBottomCardsLater();
            }
        } else if (command.getCommand().equals("button_cp")) {
            // Outside play, the button only clears the marks and ends the turn.
            if (!isPlaying) {
                clearMarks(myPlayer);
                myPlayer.outCards.removeAllElements();
                myPlayer.finishRound();
            } else if (myPlayer.active && playTurn(myPlayer)) {
                // A play happens only on the player's active turn and only if playTurn accepts it;
                // the hint and undo buttons come back and every hint cursor restarts.
                showCardLayer.setVisible(false);
                actionLayer.findChild("button_tsp").setVisible(true);
                actionLayer.findChild("button_cx").setVisible(true);
                singleHintIndex = 0;
                pairHintIndex = 0;
                tripleChainHintIndex = 0;
                tripleHintIndex = 0;
                triplePairHintIndex = 0;
                tripleSingleHintIndex = 0;
                straightHintIndex = 0;
                bombHintIndex = 0;
                extraHintIndex = 0;
                planeWingsHintIndex = 0;
                backupHintIndex = 0;
                myPlayer.finishRound();
                actionLayer.setVisible(false);
                actionLayer.setTouchable(false);
            }
        } else if (command.getCommand().equals("button_cx")) {
            clearMarks(myPlayer);
        } else if (command.getCommand().equals("button_tsp")) {
            if (isPlaying && myPlayer.active) {
                markHint(myPlayer);
            }
        } else if (command.getCommand().equals("button_bc")) {
            // Passing: hides the prop layer, clears the marks, ends the turn and shows status 0.
            showCardLayer.setVisible(false);
            actionLayer.findChild("button_tsp").setVisible(true);
            actionLayer.findChild("button_cx").setVisible(true);
            clearMarks(myPlayer);
            myPlayer.finishRound();
            actionLayer.setVisible(false);
            actionLayer.setTouchable(false);
            myPlayer.setStatus(0);
        } else if (command.getCommand().equals("button_shezhixdyx")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            addChild(new SetMapScene());
        } else if (command.getCommand().equals("button_tuichuyxx2")) {
            SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
            confirmQuit();
        } else if (command.getCommand().equals("button_jia")) {
            addChild(new GiftDialogScreen(this));
        }
    }

    @Override
    public final void onLayer(LoadEvent event) {
        // Each map layer becomes an ImageSprite on this scene; the card record layer is also kept
        // in cardRecord for initBoard.
        Texture texture = (Texture) layerImages.get(event.name);
        ImageSprite sprite = new ImageSprite(event.name, texture);
        sprite.applyDef(event);
        addChild(sprite);
        if (event.name.equals("jipaiqic.png")) {
            cardRecord = sprite;
        }
    }

    @Override
    public final void onSprite(ObjectDef def) {
        // Names containing button_ become PulseButtons routed to their layer by name: start, call,
        // action, grab or prop layer, or rootLayer for the rest.
        if (def.name.contains("button_")) {
            PulseButton button = new PulseButton(def.name, this);
            button.applyDef(def);
            button.listener = this;
            if (def.name.equals("button_kszz")) {
                startLayer.addChild(button);
            } else if (def.name.equals("button_suzd")) {
                // Only one start prop is shown: button_suzd when exchangeMode is not 3, and
                // button_haoyunkj when it is.
                if (GameConfig.exchangeMode != 3) {
                    startLayer.addChild(button);
                    // Each prop count meter sits 76 pixels to the right of and 115 above its
                    // button's position, as the button's child.
                    propCountMeters[1] = new DigitSprite(Textures.shuzi34Image, 24, 26, 1);
                    propCountMeters[1].setValue(GameConfig.itemCounts[1]);
                    propCountMeters[1].setX(button.getX() + 76.0F);
                    propCountMeters[1].setY(button.getY() - 115.0F);
                    propCountMeters[1].setSpacing(-10);
                    button.addChild(propCountMeters[1]);
                }
            } else if (def.name.equals("button_haoyunkj")) {
                if (GameConfig.exchangeMode == 3) {
                    startLayer.addChild(button);
                    propCountMeters[0] = new DigitSprite(Textures.shuzi34Image, 24, 26, 1);
                    propCountMeters[0].setValue(GameConfig.itemCounts[0]);
                    propCountMeters[0].setX(button.getX() + 76.0F);
                    propCountMeters[0].setY(button.getY() - 115.0F);
                    propCountMeters[0].setSpacing(-10);
                    button.addChild(propCountMeters[0]);
                }
            } else if (!def.name.equals("button_gaming_yifen") && !def.name.equals("button_gaming_liangfen")
                    && !def.name.equals("button_gaming_sanfen") && !def.name.equals("button_gaming_bujiao")) {
                if (!def.name.equals("button_bc") && !def.name.equals("button_cp") && !def.name.equals("button_cx")
                        && !def.name.equals("button_tsp")) {
                    if (def.name.equals("button_qdizhu")) {
                        grabLayer.addChild(button);
                        grabLayer.setTouchable(true);
                        grabLayer.setVisible(false);
                    } else if (def.name.equals("button_buqiang")) {
                        grabLayer.addChild(button);
                        grabLayer.setTouchable(true);
                        grabLayer.setVisible(false);
                    } else if (def.name.equals("button_chaojijiab")) {
                        grabLayer.addChild(button);
                        grabLayer.setTouchable(true);
                        grabLayer.setVisible(false);
                        propCountMeters[2] = new DigitSprite(Textures.shuzi34Image, 24, 26, 1);
                        propCountMeters[2].setValue(GameConfig.itemCounts[2]);
                        propCountMeters[2].setX(button.getX() + 76.0F);
                        propCountMeters[2].setY(button.getY() - 115.0F);
                        propCountMeters[2].setSpacing(-10);
                        button.addChild(propCountMeters[2]);
                    } else if (def.name.equals("button_shanlmp")) {
                        showCardLayer.addChild(button);
                        showCardLayer.setTouchable(true);
                        showCardLayer.setVisible(false);
                        // findChild here relies on button_bc and button_cp being in actionLayer
                        // already, so the map has to list them before button_shanlmp.
                        actionLayer.findChild("button_bc").setVisible(true);
                        actionLayer.findChild("button_cp").setVisible(true);
                        propCountMeters[3] = new DigitSprite(Textures.shuzi34Image, 24, 26, 1);
                        propCountMeters[3].setValue(GameConfig.itemCounts[3]);
                        propCountMeters[3].setX(button.getX() + 76.0F);
                        propCountMeters[3].setY(button.getY() - 115.0F);
                        propCountMeters[3].setSpacing(-10);
                        button.addChild(propCountMeters[3]);
                    } else {
                        rootLayer.addChild(button);
                    }
                } else {
                    actionLayer.addChild(button);
                }
            } else {
                callLayer.addChild(button);
            }
        } else if (!def.name.equals("cheng2")) {
            // Every non-button sprite except cheng2 becomes a static AnimatedSprite; cheng2 is
            // left to playBombEffect, which makes a new one for each explosion.
            AnimatedSprite sprite = new AnimatedSprite(def.name, this);
            sprite.setFrameDuration(0, 6);
            sprite.applyDef(def);
            sprite.makeStatic();
            if (sprite.getName().equals("jiaofen")) {
                spriteLayer.addChild(sprite);
                sprite.setScaleX(0.2F);
                sprite.setScaleY(0.2F);
                // Map tags decide which seat owns each call sprite: 24 the player, 25 right, 26
                // left.
                switch (sprite.getTag()) {
                    case 24:
                        myPlayer.callSprite = sprite;
                        break;
                    case 25:
                        rightPlayer.callSprite = sprite;
                        break;
                    case 26:
                        leftPlayer.callSprite = sprite;
                        break;
                    default:
                        break;
                }
                sprite.setVisible(false);
            } else if (sprite.getName().equals("dizhu")) {
                addChild(sprite);
                // Map tags decide which seat owns each landlord sprite: 9 left, 10 right, 11 the
                // player, whose sprite starts on action 2.
                switch (sprite.getTag()) {
                    case 9:
                        leftPlayer.landlordSprite = sprite;
                        break;
                    case 10:
                        rightPlayer.landlordSprite = sprite;
                        break;
                    case 11:
                        myPlayer.landlordSprite = sprite;
                        myPlayer.landlordSprite.setAction(2);
                        break;
                    default:
                        break;
                }
            } else if (sprite.getName().equals("buyao")) {
                spriteLayer.addChild(sprite);
                // Tags 27, 28 and 29 give the player, right and left seats their status sprite,
                // hidden until a status is shown.
                switch (sprite.getTag()) {
                    case 27:
                        myPlayer.sprite = sprite;
                        break;
                    case 28:
                        rightPlayer.sprite = sprite;
                        break;
                    case 29:
                        leftPlayer.sprite = sprite;
                        break;
                    default:
                        break;
                }
                sprite.setVisible(false);
            } else if (sprite.getName().equals("wenzi")) {
                // The wenzi sprite gets its definition applied again and GameConfig.tipFrame as
                // its action, and goes into chatLayer.
                sprite.applyDef(def);
                sprite.makeStatic();
                sprite.setAction(GameConfig.tipFrame);
                chatLayer.addChild(sprite);
            } else {
                addChild(sprite);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, opens the quit confirmation.
        confirmQuit();
        return false;
    }

    @Override
    public final String[] getSpriteNames() {
        // Sprite sets this scene asks for, including the bomb, huojian and feiji names that
        // playTurn passes to FlyingItem.
        return new String[]{"bomb", "card", "huojian", "feiji"};
    }

    @Override
    public final void update() {
        int i = 0;
        // Notice ticker: while shown, the label moves down one pixel per frame and rests at y 100
        // for 200 frames. It then moves on to y 140 and hides, with a wait from
        // RandomUtil.randomInt(5000, 30000) ms before the next notice.
        if (broadcastLabel != null) {
            if (broadcastLabel.isVisible()) {
                broadcastLabel.setY(broadcastLabel.getY() + 1.0F);
                if (!noticeLeaving) {
                    if (broadcastLabel.getY() > 100.0F) {
                        broadcastLabel.setY(100.0F);
                        noticeCounter++;
                        if (noticeCounter > 200) {
                            noticeCounter = 0;
                            noticeLeaving = true;
                        }
                    }
                } else if (broadcastLabel.getY() > 140.0F) {
                    broadcastLabel.setY(140.0F);
                    noticeCounter = RandomUtil.randomInt(5000, 30000);
                    broadcastLabel.setVisible(false);
                    noticeStart = System.currentTimeMillis();
                }
            } else if (System.currentTimeMillis() - noticeStart > noticeCounter) {
                noticeCounter = 0;
                broadcastLabel.setVisible(true);
                broadcastLabel.setY(40.0F);
                noticeLeaving = false;
                // The text joins a random greeting, a fixed word, a random entry of phonePrefixes,
                // a random three-digit number and a random prize description.
                String text = new StringBuilder(String.valueOf(
                        GameConfig.greetingWords[RandomUtil.randomInt(0, GameConfig.greetingWords.length - 1)]))
                        .append("\u73a9\u5bb6")
                        .append(GameConfig.phonePrefixes[RandomUtil.randomInt(0, GameConfig.phonePrefixes.length - 1)])
                        .append(RandomUtil.randomInt(111, 999))
                        .append(GameConfig.prizeDescriptions[RandomUtil.randomInt(0, GameConfig.prizeDescriptions.length - 1)])
                        .toString();
                broadcastLabel.setText(text);
            }
        }
        switch (gameState) {
            case 0:
                // Deals one step every six frames.
                if (++animTick > 5) {
                    animTick = 0;
                    CardDealer.dealCards();
                }
                break;
            case 1:
                if (++idleTicks > 30) {
                    idleTicks = 0;
                    beginBidding();
                }
                break;
            case 2:
                // Bidding runs one step per second while phaseRunning is set; a human turn pauses
                // it until a call button fires.
                if (phaseRunning && System.currentTimeMillis() - phaseStartTime > 1000L) {
                    phaseStartTime = System.currentTimeMillis();
                    switch (bidPhase) {
                        case 0:
                            bidPhase++;
                            // A computer seat calls through thinkCall, and its call sprite grows
                            // from scale 0.3; for the player the timer stops and the call buttons
                            // appear.
                            if (!activePlayer.equals(myPlayer)) {
                                activePlayer.thinkCall();
                                activePlayer.callSprite.setVisible(true);
                                activePlayer.callSprite.setScaleX(0.3F);
                                activePlayer.callSprite.setScaleY(0.3F);
                                activePlayer.callSprite.animateScale(0, 1.0F, 0.03F);
                                break;
                            }
                            phaseRunning = false;
                            callLayer.setVisible(true);
                            callLayer.setTouchable(true);
                            break;
                        case 1:
                            bidPhase++;
                            activePlayer.callSprite.setVisible(false);
                            activePlayer = findNextPlayer(activePlayer);
                            if (!activePlayer.equals(myPlayer)) {
                                activePlayer.thinkCall();
                                activePlayer.callSprite.setVisible(true);
                                activePlayer.callSprite.setScaleX(0.3F);
                                activePlayer.callSprite.setScaleY(0.3F);
                                activePlayer.callSprite.animateScale(0, 1.0F, 0.03F);
                                break;
                            }
                            // Buttons that would not top the current call are disabled: after a 2,
                            // the 1 and 2 buttons; after a 1, the 1 button.
                            if (curCallPoint == 2) {
                                ((PulseButton) callLayer.findChild("button_gaming_yifen")).enabled = false;
                                ((PulseButton) callLayer.findChild("button_gaming_liangfen")).enabled = false;
                            } else if (curCallPoint == 1) {
                                ((PulseButton) callLayer.findChild("button_gaming_yifen")).enabled = false;
                            }
                            phaseRunning = false;
                            callLayer.setVisible(true);
                            callLayer.setTouchable(true);
                            break;
                        case 2:
                            bidPhase++;
                            activePlayer.callSprite.setVisible(false);
                            activePlayer = findNextPlayer(activePlayer);
                            if (!activePlayer.equals(myPlayer)) {
                                activePlayer.thinkCall();
                                activePlayer.callSprite.setVisible(true);
                                activePlayer.callSprite.setScaleX(0.3F);
                                activePlayer.callSprite.setScaleY(0.3F);
                                activePlayer.callSprite.animateScale(0, 1.0F, 0.03F);
                                break;
                            }
                            // On the third turn, with no call yet, passing is disabled too, so the
                            // last seat must call.
                            if (curCallPoint == 2) {
                                ((PulseButton) callLayer.findChild("button_gaming_yifen")).enabled = false;
                                ((PulseButton) callLayer.findChild("button_gaming_liangfen")).enabled = false;
                            } else if (curCallPoint == 1) {
                                ((PulseButton) callLayer.findChild("button_gaming_yifen")).enabled = false;
                            } else if (curCallPoint == 0) {
                                ((PulseButton) callLayer.findChild("button_gaming_bujiao")).enabled = false;
                            }
                            phaseRunning = false;
                            callLayer.setVisible(true);
                            callLayer.setTouchable(true);
                            break;
                        case 3:
                            // endBidding sets gameState to 5, so the grab phase follows the 3
                            // written just before it; phaseRunning stays true and bidPhase is back
                            // at 0.
                            phaseRunning = true;
                            bidPhase = 0;
                            activePlayer.callSprite.setVisible(false);
                            phaseStartTime = System.currentTimeMillis();
                            gameState = 3;
                            endBidding();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // Each frame, while the round is unsettled, every seat takes its turn step, and
                // CardDealer.updateTurn runs for that seat unless the round settled during the
                // step.
                if (!CardDealer.roundSettled) {
                    for (; i < players.size(); i++) {
                        PlayerSeat seat = (PlayerSeat) players.elementAt(i);
                        // playOut runs for the player's own seat only when autoPlay is set.
                        if (autoPlay || !seat.equals(myPlayer)) {
                            seat.playOut();
                        }
                        if (!CardDealer.roundSettled) {
                            CardDealer.updateTurn(seat);
                        }
                    }
                }
                break;
            case 4:
                if (roundTicks == 0) {
                    for (; i < players.size(); i++) {
                        ((PlayerSeat) players.get(i)).revealed = true;
                    }
                }
                roundTicks++;
                // The == check adds the result screen only once. The screen name depends on
                // myPlayer.won and on whether the player is the landlord.
                if (roundTicks == 140) {
                    if (myPlayer.won) {
                        if (myPlayer.isLandlord) {
                            addChild(new TableScene(this, "jsdzyl"));
                            break;
                        }
                        addChild(new TableScene(this, "jsnmyl"));
                        break;
                    }
                    if (myPlayer.isLandlord) {
                        addChild(new TableScene(this, "jsdzsl"));
                        break;
                    }
                    addChild(new TableScene(this, "jsnmsl"));
                }
                break;
            case 5:
                // Grab phase: every 92nd frame, the first seat showing a status is handled. Its
                // sprite hides and the seat after it acts.
                if (idleCounter++ > 90) {
                    idleCounter = 0;
                    for (int j = 0; j < players.size(); j++) {
                        PlayerSeat seat = (PlayerSeat) players.elementAt(j);
                        if (seat.statusShown) {
                            seat.sprite.setVisible(false);
                            seat.statusShown = false;
                            PlayerSeat next = findNextPlayer(seat);
                            // When the next seat is the caller, grabbing has come round. If
                            // neither of the other two seats is still grabbing, the bottom cards
                            // follow. Otherwise a human caller gets the grab buttons, and a
                            // computer caller chooses at random before the bottom cards follow.
                            if (next.isCaller) {
                                PlayerSeat second = findPrevPlayer(next);
                                PlayerSeat third = findPrevPlayer(second);
                                if (!second.grabbing && !third.grabbing) {
                                    dealBottomCardsLater();
                                    break;
                                }
                                if (next.type == 3) {
                                    grabLayer.setVisible(true);
                                    break;
                                }
                                int choice = RandomUtil.randomInt(3, 4);
                                next.setStatus(choice);
                                next.statusShown = true;
                                next.grabbing = choice == 3;
                                if (next.grabbing) {
                                    landlordGrabbed = true;
                                    bombMultiplier *= 2;
                                    playBombEffect();
                                    PlayerSeat prevPlayer = findPrevPlayer(next);
                                    prevPlayer.grabbing = false;
                                    findPrevPlayer(prevPlayer).grabbing = false;
                                    SoundManager.getInstance().playEffect(SoundManager.qdzSound, 1);
                                } else {
                                    SoundManager.getInstance().playEffect(SoundManager.bqdzSound, 1);
                                }
                                dealBottomCardsLater();
                                break;
                            }
                            // Otherwise the next seat is offered the grab: buttons for the player,
                            // or a random grab or decline for a computer seat.
                            if (next.type == 3) {
                                grabLayer.setVisible(true);
                                break;
                            }
                            int choice = RandomUtil.randomInt(3, 4);
                            next.setStatus(choice);
                            next.statusShown = true;
                            next.grabbing = choice == 3;
                            if (next.grabbing) {
                                landlordGrabbed = true;
                                bombMultiplier *= 2;
                                playBombEffect();
                                PlayerSeat prevPlayer = findPrevPlayer(next);
                                prevPlayer.grabbing = false;
                                findPrevPlayer(prevPlayer).grabbing = false;
                                SoundManager.getInstance().playEffect(SoundManager.qdzSound, 1);
                                break;
                            }
                            SoundManager.getInstance().playEffect(SoundManager.bqdzSound, 1);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public final Stage createScene() {
        // Loads each saved win streak from the tasknum preferences and keeps the current value
        // when a key is absent.
        SharedPreferences sharedPreferences = GameEngine.getInstance().getContext().getSharedPreferences("tasknum", 0);
        for (int i = 0; i < GameConfig.streakCounts.length; i++) {
            GameConfig.streakCounts[i] = sharedPreferences.getInt("lianSNum" + i, GameConfig.streakCounts[i]);
        }
        // Static table state survives between scenes, so it is reset here before the map loads.
        bombMultiplier = 1;
        chatLayer = new Scene();
        Textures.loadTableTextures();
        lastPlayedCards = new Vector<>();
        players = new Vector<>();
        CardDealer.beginRound(this);
        rootLayer = new Scene();
        // Seat types are 3 for the player, 0 for left and 1 for right; findNextPlayer and
        // findPrevPlayer work from these types.
        myPlayer = new PlayerSeat(this, 3);
        leftPlayer = new PlayerSeat(this, 0);
        rightPlayer = new PlayerSeat(this, 1);
        rootLayer.addChild(myPlayer);
        rootLayer.addChild(leftPlayer);
        rootLayer.addChild(rightPlayer);
        players.add(myPlayer);
        players.add(leftPlayer);
        players.add(rightPlayer);
        rightPlayer.statusShown = false;
        myPlayer.statusShown = false;
        leftPlayer.statusShown = false;
        rightPlayer.isCaller = false;
        myPlayer.isCaller = false;
        leftPlayer.isCaller = false;
        animTick = 0;
        lastPlayerIndex = 0;
        dealerIndex = 0;
        autoPlay = false;
        isPlaying = true;
        isPaused = false;
        bombMultiplier = 1;
        finalCallPoint = 0;
        spring = false;
        SaveData.loadSkills();
        startLayer = new Scene();
        startLayer.setTouchable(true);
        callLayer = new Scene();
        actionLayer = new Scene();
        spriteLayer = new Scene();
        infoLayer = new Scene();
        grabLayer = new Scene();
        showCardLayer = new Scene();
        rootLayer.setTouchable(true);
        Stage stage = new Stage();
        // propCountMeters and the layers must exist before AssetLoader.loadMap, because onSprite
        // puts buttons and prop meters into them.
        propCountMeters = new DigitSprite[4];
        AssetLoader.loadMap("gaming", this);
        // The stage takes the size of the loaded map.
        stage.setSize(mapWidth, mapHeight);
        stage.addScene(this);
        addChild(rootLayer);
        addChild(startLayer);
        addChild(actionLayer);
        addChild(callLayer);
        addChild(grabLayer);
        addChild(showCardLayer);
        addChild(infoLayer);
        addChild(spriteLayer);
        actionLayer.setVisible(false);
        callLayer.setVisible(false);
        grabLayer.setVisible(false);
        showCardLayer.setVisible(false);
        // -1 keeps the state switch in update idle until the start button sets 0.
        gameState = -1;
        // initBoard needs cardRecord from onLayer, so it comes after the map.
        initBoard();
        loadLayout();
        extraLayer = new Scene();
        addChild(extraLayer);
        SoundManager.getInstance().playMusic(com.tty.org.hlddz.uucunmod.R.raw.bg_sound_ingame);
        return stage;
    }
}
