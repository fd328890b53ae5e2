/*
 * Holds the whole state of one tractor game and runs it: dealing, with the AI seats lighting, then
 * burying the bottom, checking and choosing plays, judging each trick and scoring the round.
 * Hands, tricks and the bottom are lists of the byte-coded cards as Integers. The rules rank cards
 * through groupOf and orderInGroup, which read the level and the lit suit, so a change to dealer,
 * levels or lightSuit re-ranks every card. A round needs its calls in this order: Clear, RandCard,
 * PutFirstOneCard, then PutOneCard until it returns false, DaDi with Kou or PeopleKou, then ChuPai
 * for the AI seats alternating with PeopleCanChu and ChuPai2 for seat 0, until a play ends the
 * round.
 */
package com.lemon.play.supertractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The card rules behind MainUI's game methods: four seats (0 player, 1 right, 2 partner, 3 left),
 * two decks, teams {0,2} and {1,3} with levels 2..14, trumps, tricks and the round result.
 * A card byte is suit * 16 + rank (suit 0 spade, 1 heart, 2 club, 3 diamond; rank 2..14, 14 the
 * ace); the small joker is 0x50, the big joker 0x60, and 0 is no card.
 */
public class GameRules {
	/**
	 * Joker codes are above every suited card, the largest of which is 3 * 16 + 14 = 62, so card
	 * >= SMALL_JOKER tests for either joker.
	 */
	static final int SMALL_JOKER = 0x50, BIG_JOKER = 0x60;
	/**
	 * One generator shared by every RandCard shuffle.
	 */
	Random random = new Random();
	/**
	 * Indexed by team, seat % 2; InitData resets both to 2 and endRound caps them at 14.
	 */
	int[] levels = {2, 2};
	/**
	 * dealer stays -1 until the first lighting; state is written here and by the caller through
	 * SetState; dealtCount counts cards taken from deck, and dealStartSeat is the seat that gets
	 * the first card.
	 */
	int dealer = -1, state, dealtCount, dealStartSeat;
	/**
	 * lightDeals is true once lighting has picked the dealer in this round, so each later overcall
	 * moves the dealership too.
	 */
	boolean waiting, lightDeals;
	/**
	 * lightSuit 0..3 names a suit and 4 or 5 a pair of small or big jokers; lightStrength is the
	 * power an overcall must beat, 0 before anyone lights.
	 */
	int lightSeat = -1, lightSuit = -1, lightStrength, lightCard;
	// leader: who leads the current trick, or the next one once playedCount reaches 4
	int leader, playedCount, leadSize, winningSeat = -1, previousLeadSize, score, currentScore;
	/**
	 * Points each team, seat % 2, took in tricks, whichever team deals.
	 */
	int[] takenPoints = new int[2];
	/**
	 * bottom holds the buried cards, selected holds seat 0's chosen cards, and only checkPlay sets
	 * beatenPart.
	 */
	List<Integer> deck = new ArrayList<Integer>(), bottom = new ArrayList<Integer>(), selected = new ArrayList<Integer>(), beatenPart;
	/**
	 * Indexed by seat; a seat's trick list keeps its cards until the next lead clears it.
	 */
	List<List<Integer>> hands = fourLists(), trick = fourLists(), previousTrick = fourLists();

	static List<List<Integer>> fourLists() {
		List<List<Integer>> lists = new ArrayList<List<Integer>>();
		for (int i = 0; i < 4; i++) {
			lists.add(new ArrayList<Integer>());
		}
		return lists;
	}

	static List<Integer> listOf(int card) {
		List<Integer> cards = new ArrayList<Integer>();
		cards.add(card);
		return cards;
	}

	static void removeCard(List<Integer> cards, int card) {
		// Integer.valueOf makes this List.remove(Object), so it drops one equal card rather than
		// the card at that index; with two decks a second call drops the second copy.
		cards.remove(Integer.valueOf(card));
	}

	// each card of a run twice: the cards of a pair or tractor
	static List<Integer> doubled(List<Integer> run) {
		List<Integer> cards = new ArrayList<Integer>();
		for (int card : run) {
			cards.add(card);
			cards.add(card);
		}
		return cards;
	}

	int level() {
		// Before any dealer exists the level is taken from team 0.
		return dealer < 0 ? levels[0] : levels[dealer % 2];
	}

	int trumpSuit() {
		// A joker light (4 or 5) and no light both leave no trump suit, so only jokers and level
		// cards are trumps.
		return lightSuit >= 0 && lightSuit < 4 ? lightSuit : -1;
	}

	// 4 for trumps, else the suit
	int groupOf(int card) {
		// Example with level 2 and hearts trump: spade 2 (0x02) and heart 9 (0x19) give 4, spade 9
		// (0x09) gives 0.
		return card >= SMALL_JOKER || (card & 15) == level() || card >> 4 == trumpSuit() ? 4 : card >> 4;
	}

	// order inside a group: trumps run 0..15 without gaps, plain suits keep their rank
	int orderInGroup(int card) {
		// Example with level 5 and hearts trump: heart 2 is 0, heart 4 is 2, heart 6 is 3, heart
		// ace 11, a spade 5 is 12, heart 5 is 13, small joker 14, big joker 15; with no trump suit
		// both jokers drop by one.
		int rank = card & 15, level = level(), trumpSuit = trumpSuit();
		if (card == BIG_JOKER) {
			return trumpSuit < 0 ? 14 : 15;
		}
		if (card == SMALL_JOKER) {
			return trumpSuit < 0 ? 13 : 14;
		}
		if (rank == level) {
			return card >> 4 == trumpSuit ? 13 : 12;
		}
		if (card >> 4 == trumpSuit) {
			return rank < level ? rank - 2 : rank - 3;
		}
		return rank;
	}

	static int points(int card) {
		// Fives score 5, tens and kings 10, every other card 0; the two decks hold 2 * 4 * 25 =
		// 200 points.
		int rank = card & 15;
		return card >= SMALL_JOKER ? 0 : rank == 5 ? 5 : rank == 10 || rank == 13 ? 10 : 0;
	}

	static int points(List<Integer> cards) {
		int total = 0;
		for (int card : cards) {
			total += points(card);
		}
		return total;
	}

	final Comparator<Integer> highToLow = new Comparator<Integer>() {
		@Override
		public int compare(Integer first, Integer second) {
			// Higher order comes first, and equal orders fall back to the card code, so both
			// copies of a card always sit side by side, which pairs relies on.
			int difference = orderInGroup(second) - orderInGroup(first);
			return difference != 0 ? difference : second - first;
		}
	};

	// the cards of group (all for -1), high to low
	List<Integer> group(List<Integer> cards, int group) {
		// Returns a new list, so callers may sort it or remove from it without changing the hand.
		List<Integer> groupCards = new ArrayList<Integer>();
		for (int card : cards) {
			if (group < 0 || groupOf(card) == group) {
				groupCards.add(card);
			}
		}
		Collections.sort(groupCards, highToLow);
		return groupCards;
	}

	// one card of each pair, high to low
	List<Integer> pairs(List<Integer> cards) {
		// Depends on the sort putting equal codes next to each other; after a match, i skips the
		// second copy. Example: A A K Q Q 3 gives A, Q.
		List<Integer> sorted = group(cards, -1), pairCards = new ArrayList<Integer>();
		for (int i = 0; i + 1 < sorted.size(); i++) {
			if (sorted.get(i).equals(sorted.get(i + 1))) {
				pairCards.add(sorted.get(i++));
			}
		}
		return pairCards;
	}

	// every run of length pairs with consecutive orders (one group), highest first
	List<List<Integer>> runs(List<Integer> pairCards, int length) {
		List<List<Integer>> found = new ArrayList<List<Integer>>();
		// Each start index can yield a run, so runs overlap: pairs K, Q, J (orders 13, 12, 11)
		// with length 2 give [K, Q] and [Q, J]. An equal order, such as two off-suit level cards,
		// is skipped, and a gap ends the search; plain suits lack the level rank, so with level 5
		// a pair of 6s and a pair of 4s are not consecutive.
		for (int i = 0; i < pairCards.size(); i++) {
			List<Integer> run = listOf(pairCards.get(i));
			for (int j = i + 1; j < pairCards.size() && run.size() < length; j++) {
				int difference = orderInGroup(run.get(run.size() - 1)) - orderInGroup(pairCards.get(j));
				if (difference == 1) {
					run.add(pairCards.get(j));
				} else if (difference > 1) {
					break;
				}
			}
			if (run.size() == length) {
				found.add(run);
			}
		}
		return found;
	}

	// a play of one group split into tractors, pairs and singles, largest first
	List<List<Integer>> combinations(List<Integer> cards) {
		// Longest runs are taken first, the highest of them each time, and both copies of each
		// card leave rest. Example: plain A A K K Q 7 gives [A A K K], [Q], [7], so the paired
		// parts always come before the singles.
		List<Integer> rest = group(cards, -1), pairCards = pairs(cards);
		List<List<Integer>> combinations = new ArrayList<List<Integer>>();
		for (int k = pairCards.size(); k >= 1; k--) {
			List<List<Integer>> found;
			while (!(found = runs(pairCards, k)).isEmpty()) {
				for (int card : found.get(0)) {
					removeCard(pairCards, card);
					removeCard(rest, card);
					removeCard(rest, card);
				}
				combinations.add(doubled(found.get(0)));
			}
		}
		for (int card : rest) {
			combinations.add(listOf(card));
		}
		return combinations;
	}

	// how strong play is against lead: -1 when it cannot win (other suit, or not the lead's shape)
	int strength(List<Integer> play, List<Integer> lead) {
		// A trump play (+100) beats any plain play. Each paired part of the lead must be matched
		// by a run of equal length among the play's pairs, and used pairs are removed. The score
		// is the top order of the first, largest part, or of the highest card when the lead has no
		// pairs. Example with level 2 and hearts trump: a single heart 3 (order 0) against a spade
		// ace lead scores 100 against 14.
		int group = groupOf(play.get(0)), top = -1;
		for (int card : play) {
			if (groupOf(card) != group) {
				return -1;
			}
		}
		if (group != groupOf(lead.get(0)) && group != 4) {
			return -1;
		}
		List<Integer> playPairs = pairs(play);
		for (List<Integer> combination : combinations(lead)) {
			if (combination.size() < 2) {
				break;
			}
			List<List<Integer>> found = runs(playPairs, combination.size() / 2);
			if (found.isEmpty()) {
				return -1;
			}
			for (int card : found.get(0)) {
				removeCard(playPairs, card);
			}
			if (top < 0) {
				top = orderInGroup(found.get(0).get(0));
			}
		}
		if (top < 0) {
			for (int card : play) {
				top = Math.max(top, orderInGroup(card));
			}
		}
		return (group == 4 ? 100 : 0) + top;
	}

	int turn() {
		// Seats play in rising order from the leader; at 4 plays the turn is the next leader, whom
		// play has already set to the trick's winner.
		return playedCount % 4 == 0 ? leader : (leader + playedCount) % 4;
	}

	// 0 legal, 1 a throw another seat beats (beatenPart = its smallest part), -1..-5 as PanelView tells
	int checkPlay(int seat, List<Integer> cards) {
		// Codes: -1 nothing chosen, -2 a lead that mixes groups, -3 too few cards of the lead's
		// group, -4 the lead's pairs or tractor not followed though held, -5 a card count unlike
		// the lead. Hand counts still include the chosen cards, since play removes them only
		// later.
		beatenPart = null;
		if (cards.isEmpty()) {
			return -1;
		}
		if (playedCount % 4 == 0) {
			for (int card : cards) {
				if (groupOf(card) != groupOf(cards.get(0))) {
					return -2;
				}
			}
			// A lead with a single combination is always legal; a throw returns 1 when throwPart
			// finds a part that another seat beats, leaving beatenPart set.
			return combinations(cards).size() > 1 && (beatenPart = throwPart(seat, cards)) != null ? 1 : 0;
		}
		List<Integer> lead = trick.get(leader), followed = new ArrayList<Integer>();
		int leadCount = lead.size(), leadGroup = groupOf(lead.get(0));
		List<Integer> heldInGroup = group(hands.get(seat), leadGroup);
		if (cards.size() != leadCount) {
			return -5;
		}
		for (int card : cards) {
			if (groupOf(card) == leadGroup) {
				followed.add(card);
			}
		}
		// A seat must play min(lead size, cards it holds in the group) cards of that group; if it
		// holds no more than the lead it must play them all, so the shape checks below are
		// skipped.
		if (followed.size() < Math.min(leadCount, heldInGroup.size())) {
			return -3;
		}
		if (heldInGroup.size() > leadCount) {
			List<List<Integer>> leadCombinations = combinations(lead);
			// tractorLength is the pair count of the first, largest part: 0 for a single, 1 for a
			// pair.
			int tractorLength = leadCombinations.get(0).size() / 2, pairsAsked = 0;
			for (List<Integer> combination : leadCombinations) {
				pairsAsked += combination.size() / 2;
			}
			List<Integer> heldPairs = pairs(heldInGroup), playedPairs = pairs(followed);
			if (playedPairs.size() < Math.min(pairsAsked, heldPairs.size())) {
				return -4;
			}
			// A tractor lead also demands a tractor of the same length whenever the seat holds one
			// in the group.
			if (tractorLength >= 2 && !runs(heldPairs, tractorLength).isEmpty() && runs(playedPairs, tractorLength).isEmpty()) {
				return -4;
			}
		}
		return 0;
	}

	// the smallest part of a throw that another seat can beat in its suit, or null
	List<Integer> throwPart(int seat, List<Integer> cards) {
		// Each combination is tested only against every other seat's cards of its own group. part
		// is overwritten, so the method returns the last beatable combination, which is the
		// smallest since combinations lists largest first. Example: a throw of spade A and K, with
		// another seat holding a spade A, returns [K].
		List<Integer> part = null;
		for (List<Integer> combination : combinations(cards)) {
			int pairCount = combination.size() / 2, top = orderInGroup(combination.get(0));
			for (int other = 0; other < 4; other++) {
				if (other == seat) {
					continue;
				}
				List<Integer> otherCards = group(hands.get(other), groupOf(combination.get(0)));
				if (pairCount == 0 && !otherCards.isEmpty() && orderInGroup(otherCards.get(0)) > top) {
					part = combination;
				}
				for (List<Integer> run : pairCount > 0 ? runs(pairs(otherCards), pairCount) : new ArrayList<List<Integer>>()) {
					if (orderInGroup(run.get(0)) > top) {
						part = combination;
					}
				}
			}
		}
		return part;
	}

	int costOf(int card, boolean partnerWins) {
		// Trumps add 40, then the order; point cards cost less when the partner is winning and
		// more otherwise. Example, plain 10 (order 10): 10 - 30 - 20 = -40 when the partner wins,
		// 10 + 20 + 10 = 40 otherwise; a plain 3 costs 3 either way.
		int cardPoints = points(card);
		return (groupOf(card) == 4 ? 40 : 0) + orderInGroup(card) + (cardPoints > 0 ? (partnerWins ? -30 - 2 * cardPoints : 20 + cardPoints) : 0);
	}

	// cheapest first: low cards, points kept back unless the partner wins (partnerWins)
	void sortByCost(List<Integer> cards, final boolean partnerWins) {
		// Sorts in place, cheapest first.
		Collections.sort(cards, new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				return costOf(first, partnerWins) - costOf(second, partnerWins);
			}
		});
	}

	// the AI's play for seat (always legal)
	List<Integer> choose(int seat) {
		// Matches only a one-part lead by shape, among same-shaped plays in the lead's group, or
		// in trumps when void in a plain suit, taking the cheapest. A 1000 penalty for losing
		// while an opponent wins makes it prefer a winning play, and otherwise keep the cheapest
		// loser. A ruff is tried only to win against opponents. Throws, leads it cannot match in
		// shape and declined ruffs fall back to lowestLegalPlay.
		List<Integer> hand = hands.get(seat), choice = null;
		if (playedCount % 4 == 0) {
			return chooseLead(seat);
		}
		List<Integer> lead = trick.get(leader), suitCards = group(hand, groupOf(lead.get(0)));
		boolean partnerWins = winningSeat % 2 == seat % 2, ruff = suitCards.isEmpty() && groupOf(lead.get(0)) != 4;
		int leadCount = lead.size(), winningStrength = strength(trick.get(winningSeat), lead), bestCost = Integer.MAX_VALUE;
		if (combinations(lead).size() == 1) {
			for (List<Integer> option : shapes(ruff ? group(hand, 4) : suitCards, leadCount)) {
				boolean wins = strength(option, lead) > winningStrength;
				if (ruff && (partnerWins || !wins)) {
					continue;
				}
				int optionCost = partnerWins || wins ? 0 : 1000;
				for (int card : option) {
					optionCost += costOf(card, partnerWins);
				}
				if (optionCost < bestCost) {
					bestCost = optionCost;
					choice = option;
				}
			}
		}
		return choice == null ? lowestLegalPlay(seat, lead, partnerWins) : choice;
	}

	// plays of groupCards with the shape of a one-part lead of count cards
	List<List<Integer>> shapes(List<Integer> groupCards, int count) {
		// A pair lead (count 2) asks for runs of length 1, which is every pair; a 4-card tractor
		// asks for runs of 2 pairs.
		List<List<Integer>> plays = new ArrayList<List<Integer>>();
		if (count == 1) {
			for (int card : groupCards) {
				plays.add(listOf(card));
			}
		} else {
			for (List<Integer> run : runs(pairs(groupCards), count / 2)) {
				plays.add(doubled(run));
			}
		}
		return plays;
	}

	// the lowest play that follows the rules: the suit, then the lead's tractor and pairs
	List<Integer> lowestLegalPlay(int seat, List<Integer> lead, boolean partnerWins) {
		// Holding more of the lead's group than the lead, it takes the lowest held run of the
		// tractor's length (the last one found), then the lowest remaining pairs until the lead's
		// pair count or the held pairs run out, and tops up with the cheapest group cards. Holding
		// no more, it plays the whole group and tops up from the rest of the hand. Example: a
		// single lead with three suit cards held asks for no pairs, so the cheapest suit card is
		// played.
		List<Integer> hand = hands.get(seat), play = new ArrayList<Integer>(), rest = group(hand, groupOf(lead.get(0)));
		int leadCount = lead.size();
		if (rest.size() > leadCount) {
			List<List<Integer>> leadCombinations = combinations(lead);
			int tractorLength = leadCombinations.get(0).size() / 2, pairsNeeded = 0;
			for (List<Integer> combination : leadCombinations) {
				pairsNeeded += combination.size() / 2;
			}
			List<Integer> pairCards = pairs(rest);
			pairsNeeded = Math.min(pairsNeeded, pairCards.size());
			List<List<Integer>> found = runs(pairCards, tractorLength);
			if (tractorLength >= 2 && !found.isEmpty()) {
				for (int card : found.get(found.size() - 1)) {
					play.add(card);
					play.add(card);
					removeCard(pairCards, card);
					pairsNeeded--;
				}
			}
			for (int i = pairCards.size() - 1; i >= 0 && pairsNeeded > 0; i--, pairsNeeded--) {
				play.add(pairCards.get(i));
				play.add(pairCards.get(i));
			}
		} else {
			play.addAll(rest);
			rest = group(hand, -1);
		}
		// play holds each pair card twice, so both copies leave rest.
		for (int card : play) {
			removeCard(rest, card);
		}
		sortByCost(rest, partnerWins);
		for (int i = 0; play.size() < leadCount; i++) {
			play.add(rest.get(i));
		}
		return play;
	}

	// AI lead: the longest tractor, a plain pair of K/A, a plain ace, else the lowest of the longest plain suit
	List<Integer> chooseLead(int seat) {
		List<Integer> hand = hands.get(seat), choice = null, longestSuit = null;
		// Starting at 1 keeps a lone pair from counting as a tractor; the strict k >
		// longestTractor keeps the earlier group on an equal length, and the first run found in a
		// group is its highest.
		int longestTractor = 1;
		for (int group = 0; group < 5; group++) {
			List<Integer> pairCards = pairs(group(hand, group));
			for (int k = pairCards.size(); k > longestTractor; k--) {
				List<List<Integer>> found = runs(pairCards, k);
				if (!found.isEmpty()) {
					choice = doubled(found.get(0));
					longestTractor = k;
				}
			}
		}
		if (choice != null) {
			return choice;
		}
		for (int suit = 0; suit < 4; suit++) {
			List<Integer> pairCards = pairs(group(hand, suit));
			// In plain suits the order is the rank, so 13 or more means a pair of kings or aces;
			// the first suit from 0 to 3 with one leads its highest pair.
			if (!pairCards.isEmpty() && orderInGroup(pairCards.get(0)) >= 13) {
				return doubled(listOf(pairCards.get(0)));
			}
		}
		for (int suit = 0; suit < 4; suit++) {
			List<Integer> suitCards = group(hand, suit);
			if (!suitCards.isEmpty() && orderInGroup(suitCards.get(0)) == 14) {
				return listOf(suitCards.get(0));
			}
			if (!suitCards.isEmpty() && (longestSuit == null || suitCards.size() > longestSuit.size())) {
				longestSuit = suitCards;
			}
		}
		// With no plain cards left the lowest trump is led; sortByCost with false keeps point
		// cards back.
		if (longestSuit == null) {
			longestSuit = group(hand, 4);
		}
		sortByCost(longestSuit, false);
		return listOf(longestSuit.get(0));
	}

	// the 8 cards a dealer buries: low plain cards, keeping points, pairs and trumps
	List<Integer> bury(int seat) {
		// Cost is 100 for a trump, plus the order, plus 30 for a point card and 20 for a card held
		// twice; the 8 cheapest are buried. Example with level 2 and hearts trump: a single spade
		// 3 costs 3, a single spade 10 costs 40, heart 3 costs 100. The hand must hold at least 8
		// cards.
		final List<Integer> hand = hands.get(seat);
		List<Integer> sorted = new ArrayList<Integer>(hand);
		Collections.sort(sorted, new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				return buryCost(first) - buryCost(second);
			}

			int buryCost(int card) {
				return (groupOf(card) == 4 ? 100 : 0) + orderInGroup(card) + (points(card) > 0 ? 30 : 0) + (hand.indexOf(card) != hand.lastIndexOf(card) ? 20 : 0);
			}
		});
		return new ArrayList<Integer>(sorted.subList(0, 8));
	}

	// seat plays cards; true when this ends the round
	boolean play(int seat, List<Integer> cards) {
		// A play at a multiple of 4 opens a trick; the previous trick is cleared only now, so its
		// cards stay readable until the next lead.
		if (playedCount % 4 == 0) {
			playedCount = 0;
			for (List<Integer> trickCards : trick) {
				trickCards.clear();
			}
			leadSize = cards.size();
			winningSeat = leader = seat;
		} else if (strength(cards, trick.get(leader)) > strength(trick.get(winningSeat), trick.get(leader))) {
			// Reached only by a strictly stronger play, so on a tie the earlier play keeps the
			// trick.
			winningSeat = seat;
		}
		for (int card : cards) {
			removeCard(hands.get(seat), card);
		}
		trick.get(seat).addAll(cards);
		if (++playedCount < 4) {
			return false;
		}
		// After the fourth play the trick is copied to previousTrick and its winner leads next;
		// only points taken by the team that is not dealing add to score.
		int trickPoints = 0;
		for (int i = 0; i < 4; i++) {
			trickPoints += points(trick.get(i));
			previousTrick.get(i).clear();
			previousTrick.get(i).addAll(trick.get(i));
		}
		previousLeadSize = leadSize;
		leader = winningSeat;
		takenPoints[winningSeat % 2] += trickPoints;
		if (winningSeat % 2 != dealer % 2) {
			score += trickPoints;
		}
		// Every trick takes leadSize cards from each seat, so the hands empty together and seat
		// 0's hand decides the end.
		if (!hands.get(0).isEmpty()) {
			return false;
		}
		// The winner of the last trick takes the bottom, and an opposing win counts it double: 25
		// points there add 50.
		if (winningSeat % 2 != dealer % 2) {
			score += 2 * points(bottom);
		}
		endRound();
		return true;
	}

	// under 80 the dealer team goes up and its other seat deals; else the next seat deals and its team goes up per 40 over 80
	void endRound() {
		// Examples: team 0 deals and score is 35, so gain 2 raises team 0 by 2, the deal passes
		// from seat 0 to seat 2, and currentScore is +2. Score 130 gives (130 - 80) / 40 = 1 to
		// team 1, seat 1 deals, and currentScore is -1; from 80 to 119 the gain is 0. currentScore
		// is signed for team 0 and is at least 1 when team 0 wins as the defenders.
		int dealerTeam = dealer % 2, gain;
		if (score < 80) {
			gain = score == 0 ? 3 : score < 40 ? 2 : 1;
			levels[dealerTeam] = Math.min(14, levels[dealerTeam] + gain);
			dealer = (dealer + 2) % 4;
			currentScore = dealerTeam == 0 ? gain : -gain;
		} else {
			gain = (score - 80) / 40;
			levels[1 - dealerTeam] = Math.min(14, levels[1 - dealerTeam] + gain);
			dealer = (dealer + 1) % 4;
			currentScore = dealerTeam == 0 ? -gain : Math.max(1, gain);
		}
		state = 19;
	}

	// how seat can light suitIndex: 1 a level card, 2 a pair of them, 3 two small jokers, 4 two big ones
	int lightPower(int seat, int suitIndex) {
		// Two decks hold at most two of any card, so count is 0..2.
		int count = 0, card = suitIndex < 4 ? suitIndex * 16 + level() : suitIndex == 4 ? SMALL_JOKER : BIG_JOKER;
		for (int held : hands.get(seat)) {
			if (held == card) {
				count++;
			}
		}
		// Example: both small jokers give 4 - 1 = 3; a single joker gives 0.
		return suitIndex < 4 ? count : count == 2 ? suitIndex - 1 : 0;
	}

	void light(int seat, int suitIndex, int power) {
		lightSeat = seat;
		lightSuit = suitIndex;
		lightStrength = power;
		lightCard = suitIndex < 4 ? suitIndex * 16 + level() : suitIndex == 4 ? SMALL_JOKER : BIG_JOKER;
		// The first lighting of a game makes its seat the dealer, and while lightDeals holds each
		// overcall moves the dealership; in later rounds endRound has already set the dealer, and
		// lighting only picks trumps.
		if (dealer < 0 || lightDeals) {
			dealer = seat;
			lightDeals = true;
		}
	}

	// an AI seat lights or overcalls an opponent with the least it needs, in a suit it holds enough of
	void aiLight(int seat, boolean lastChance) {
		// A seat never overcalls its own team.
		if (lightSeat >= 0 && lightSeat % 2 == seat % 2) {
			return;
		}
		List<Integer> hand = hands.get(seat);
		// bestPower starts at 9, above any power, which is at most 4.
		int bestIndex = -1, bestPower = 9, bestLength = 0;
		for (int i = 0; i < 6; i++) {
			int power = lightPower(seat, i), length = 0;
			for (int card : hand) {
				// Counts by code, so a suit's level cards count toward it and jokers count toward
				// none.
				if (i < 4 && card >> 4 == i) {
					length++;
				}
			}
			// A suit needs more than a quarter of the hand: with 12 cards, length * 4 >= 16 means
			// 4 of the suit. Jokers only overcall an existing light; lastChance lifts both limits.
			boolean allowed = lastChance || (i < 4 ? length * 4 >= hand.size() + 4 : lightStrength > 0);
			// The weakest power that still beats the current light is picked, ties going to the
			// longer suit.
			if (power > lightStrength && allowed && (power < bestPower || power == bestPower && length > bestLength)) {
				bestIndex = i;
				bestPower = power;
				bestLength = length;
			}
		}
		if (bestIndex >= 0) {
			light(seat, bestIndex, bestPower);
		}
	}

	public void InitData() {
		// Starts a new game; Clear resets each round.
		levels[0] = levels[1] = 2;
		dealer = -1;
	}

	public void Clear() {
		// Resets one round but keeps levels, dealer, state, leader and currentScore for the next.
		for (int i = 0; i < 4; i++) {
			hands.get(i).clear();
			trick.get(i).clear();
			previousTrick.get(i).clear();
		}
		bottom.clear();
		selected.clear();
		lightSeat = lightSuit = winningSeat = -1;
		lightStrength = lightCard = playedCount = leadSize = previousLeadSize = score = dealtCount = 0;
		takenPoints[0] = takenPoints[1] = 0;
		waiting = lightDeals = false;
	}

	public void RandCard() {
		deck.clear();
		// Two decks of 52 cards plus 2 jokers make 108 cards: the first 100 are dealt and the last
		// 8 form the bottom.
		for (int copy = 0; copy < 2; copy++) {
			for (int suit = 0; suit < 4; suit++) {
				for (int rank = 2; rank <= 14; rank++) {
					deck.add(suit * 16 + rank);
				}
			}
			deck.add(SMALL_JOKER);
			deck.add(BIG_JOKER);
		}
		Collections.shuffle(deck, random);
	}

	public boolean PutFirstOneCard() {
		state = 11;
		dealtCount = 0;
		// With no dealer yet, dealing starts at seat 0.
		dealStartSeat = Math.max(dealer, 0);
		PutOneCard();
		return true;
	}

	public boolean PutOneCard() {
		// Cards 0..99 go round the seats, 25 each. The call after the hundredth card moves the
		// last 8 into the bottom, gives seats 1..3 a last chance to light, and sets dealtCount to
		// 108 so this runs once. false means dealing is over.
		if (dealtCount >= 100) {
			if (dealtCount == 100) {
				bottom.addAll(deck.subList(100, 108));
				dealtCount = 108;
				for (int seat = 1; seat < 4; seat++) {
					aiLight(seat, true);
				}
			}
			return false;
		}
		int seat = (dealStartSeat + dealtCount) % 4;
		hands.get(seat).add(deck.get(dealtCount++));
		// AI seats may light after each card they receive; seat 0 lights through UserLight.
		if (seat != 0) {
			aiLight(seat, false);
		}
		return true;
	}

	public boolean IsPeople0CanLight(int suitIndex) {
		return lightPower(0, suitIndex) > lightStrength;
	}

	public void UserLight(int suitIndex) {
		if (IsPeople0CanLight(suitIndex)) {
			light(0, suitIndex, lightPower(0, suitIndex));
		}
	}

	public boolean HasLighted() {
		return lightSeat >= 0;
	}

	public int GetLightPeopleIndex() {
		return lightSeat;
	}

	public int GetLightHuaIndex() {
		return lightSuit;
	}

	public boolean IsLightDouble() {
		// True for a pair of level cards or for any joker light.
		return lightStrength >= 2;
	}

	public byte GetCurLightZhuCard() {
		// Every card code is at most 0x60, so it fits in a signed byte.
		return (byte) lightCard;
	}

	public int GetZhuangIndex() {
		return dealer;
	}

	public int GetUpNum0() {
		return levels[0];
	}

	public int GetUpNum1() {
		return levels[1];
	}

	public void DaDi() {
		// Needs a dealer in 0..3; the dealer takes the bottom, reaching 25 + 8 = 33 cards.
		hands.get(dealer).addAll(bottom);
		bottom.clear();
		state = dealer == 0 ? 16 : 15;
	}

	public void Kou() {
		// The AI dealer buries the 8 cards chosen by bury, then leads the first trick.
		bottom.addAll(bury(dealer));
		for (int card : bottom) {
			removeCard(hands.get(dealer), card);
		}
		state = 17;
		leader = dealer;
	}

	public void SetSelPokers(byte[] pokers, int count) {
		// All card codes are below 128, so the byte casts keep their values.
		selected.clear();
		for (int i = 0; i < count; i++) {
			selected.add((int) pokers[i]);
		}
	}

	public void PeopleKou() {
		// Seat 0's chosen cards become the bottom, and the dealer then leads.
		bottom.clear();
		bottom.addAll(selected);
		for (int card : selected) {
			removeCard(hands.get(0), card);
		}
		state = 17;
		leader = dealer;
	}

	public void GetDiCards(byte[] out) {
		for (int i = 0; i < 8; i++) {
			// Empty slots read 0, the no-card code.
			out[i] = (byte) (i < bottom.size() ? bottom.get(i) : 0);
		}
	}

	// seat 0's hand: the four suits without trumps, then the trumps, each high to low
	public void GetCards(byte[] out, int[] counts) {
		// counts needs 5 slots, one per group; cards past the end of out are left out, and unused
		// slots are zeroed.
		int position = 0;
		for (int group = 0; group < 5; group++) {
			List<Integer> groupCards = group(hands.get(0), group);
			counts[group] = groupCards.size();
			for (int card : groupCards) {
				if (position < out.length) {
					out[position++] = (byte) card;
				}
			}
		}
		while (position < out.length) {
			out[position++] = 0;
		}
	}

	public int GetCardCount(int seat) {
		return hands.get(seat).size();
	}

	public boolean ChuPai() {
		// AI seats play in turn until seat 0 must play (false) or the round ends (true); a seat
		// due to play with an empty hand also gives true.
		while (!hands.get(turn()).isEmpty()) {
			int seat = turn();
			if (seat == 0) {
				return false;
			}
			if (play(seat, choose(seat))) {
				return true;
			}
		}
		return true;
	}

	public int GetChuPaiIndex() {
		// Maps seat 0 to 0, 1 to 3, 2 to 2 and 3 to 1.
		return (4 - leader) % 4;
	}

	public int GetFirstChuPockerSize() {
		// playedCount stays at 4 after a trick until the next lead, so it is 0 only before the
		// round's first play.
		return playedCount == 0 ? 0 : leadSize;
	}

	public int GetChuCards(int seat, byte[] out) {
		return copyCards(trick.get(seat), out);
	}

	static int copyCards(List<Integer> cards, byte[] out) {
		for (int i = 0; i < cards.size(); i++) {
			out[i] = (byte) (int) cards.get(i);
		}
		return cards.size();
	}

	public int GetCurBitPeopleIndex() {
		// As above, -1 appears only before the round's first play.
		return playedCount == 0 ? -1 : winningSeat;
	}

	public int GetBakFirstChuPockerSize() {
		return previousLeadSize;
	}

	public int GetBakChuCards(int seat, byte[] out) {
		return copyCards(previousTrick.get(seat), out);
	}

	public int PeopleCanChu(int index) {
		// On 1 the selection shrinks to the beatable part, so a ChuPai2 call then plays only that
		// part.
		int result = checkPlay(0, selected);
		if (result == 1) {
			selected.clear();
			selected.addAll(beatenPart);
		}
		return result;
	}

	public boolean ChuPai2(int index) {
		// Returns play's result: true when this play ends the round.
		return play(0, new ArrayList<Integer>(selected));
	}

	public boolean GetTiShi(int index) {
		// True only in states 17 and 20, and only while seat 0 holds cards and it is its turn.
		return (state == 17 || state == 20) && !hands.get(0).isEmpty() && turn() == 0;
	}

	// the AI's play for seat 0 as indices into GetCards' order
	public int GetTiShiIndex(int[] out) {
		List<Integer> ordered = new ArrayList<Integer>(), choice = choose(0);
		for (int group = 0; group < 5; group++) {
			ordered.addAll(group(hands.get(0), group));
		}
		for (int i = 0; i < choice.size(); i++) {
			// Each used slot is set to 0, which matches no card, so the second copy of a pair maps
			// to the next index: A A at positions 3 and 4 give 3, then 4.
			out[i] = ordered.indexOf(choice.get(i));
			ordered.set(out[i], 0);
		}
		return choice.size();
	}

	public int GetScore() {
		return score;
	}

	public int GetCurScore() {
		return currentScore;
	}

	public boolean IsWaiting() {
		return waiting;
	}

	public void SetIsWaiting(boolean isWaiting) {
		waiting = isWaiting;
	}

	public int GetState() {
		return state;
	}

	public void SetState(int newState) {
		state = newState;
	}

	public int GetImgIndex(byte card) {
		int rank = card & 15, suit = card >> 4;
		// Jokers map to 52 and 53, aces to 48 + suit and other ranks to (rank - 2) * 4 + suit:
		// heart 5 (0x15) gives 13, spade ace 48, and 0 gives -1.
		return card == 0 ? -1 : card == SMALL_JOKER ? 52 : card == BIG_JOKER ? 53 : rank == 14 ? 48 + suit : (rank - 2) * 4 + suit;
	}

	// the card assets ship as plain PNG: nothing to decode
	public void GetPaiBytes(byte[] bytes, int length) {
	}
}
