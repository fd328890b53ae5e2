/*
 * Checks GameRules directly, without Android. Cards are coded suit * 16 + rank; game() sets up a
 * round already in tricks (state 17) for a chosen dealer and lit suit, hand() replaces a seat's
 * cards, and sel() selects cards and returns PeopleCanChu's code for the player to move. Tests
 * cover image indices, lead and follow codes, trick winners and points, round-end levels, lighting
 * and whole seeded rounds.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class GameRulesTest {
	static final int S = 0, H = 1, C = 2, D = 3, SJ = GameRules.SMALL_JOKER, BJ = GameRules.BIG_JOKER;

	/**
	 * Ranks run up to 14, the ace; for example, the diamond king is 3 * 16 + 13 = 61.
	 */
	static int c(int suit, int rank) {
		return suit * 16 + rank;
	}

	static List<Integer> l(int... cs) {
		List<Integer> l = new ArrayList<Integer>();
		for (int x : cs) {
			l.add(x);
		}
		return l;
	}

	// a round in tricks: level 2 for both, dealer d lit suit hua and leads
	static GameRules game(int d, int hua) {
		GameRules g = new GameRules();
		g.Clear();
		g.dealer = g.lightSeat = g.leader = d;
		g.lightSuit = hua;
		g.lightStrength = 1;
		g.state = 17;
		return g;
	}

	static void hand(GameRules g, int seat, int... cs) {
		g.hands.get(seat).clear();
		g.hands.get(seat).addAll(l(cs));
	}

	/**
	 * Returns PeopleCanChu for the index that GetChuPaiIndex reports, so the check applies to
	 * whoever moves next.
	 */
	static int sel(GameRules g, int... cs) {
		byte[] b = new byte[cs.length];
		for (int i = 0; i < cs.length; i++) {
			b[i] = (byte) cs[i];
		}
		g.SetSelPokers(b, cs.length);
		return g.PeopleCanChu(g.GetChuPaiIndex());
	}

	@Test
	public void cardImages() {
		GameRules g = new GameRules();
		assertEquals(0, g.GetImgIndex((byte) c(S, 2)));
		assertEquals(47, g.GetImgIndex((byte) c(D, 13)));
		assertEquals(49, g.GetImgIndex((byte) c(H, 14)));
		assertEquals(52, g.GetImgIndex((byte) SJ));
		assertEquals(53, g.GetImgIndex((byte) BJ));
		assertEquals(-1, g.GetImgIndex((byte) 0));
	}

	@Test
	public void leadCodesAndBeatenThrow() {
		GameRules g = game(0, H);
		hand(g, 0, c(S, 14), c(S, 14), c(S, 12), c(C, 14));
		hand(g, 1, c(C, 3));
		hand(g, 2, c(C, 4));
		hand(g, 3, c(D, 4));
		// Leading nothing gives -1 and two plain suits give -2. The spade throw A A Q gives 0
		// while no other hand beats any part of it, but 1 once seat 1 holds the spade king;
		// ChuPai2 then plays only the Q, so seat 0 keeps 3 cards and leads a one-card trick.
		assertEquals(-1, sel(g));
		assertEquals(-2, sel(g, c(S, 14), c(C, 14)));
		assertEquals(0, sel(g, c(S, 14), c(S, 14), c(S, 12)));
		g.hands.get(1).add(c(S, 13));
		assertEquals(1, sel(g, c(S, 14), c(S, 14), c(S, 12)));
		assertFalse(g.ChuPai2(0));
		assertEquals(l(c(S, 12)), g.trick.get(0));
		assertEquals(1, g.GetFirstChuPockerSize());
		assertEquals(3, g.GetCardCount(0));
		assertEquals(0, g.GetCurBitPeopleIndex());
	}

	@Test
	public void followCodes() {
		GameRules g = game(3, H);
		hand(g, 3, c(S, 9), c(S, 9));
		g.play(3, l(c(S, 9), c(S, 9)));
		assertEquals(1, g.GetChuPaiIndex());
		hand(g, 0, c(S, 8), c(S, 8), c(S, 4), c(H, 5), c(C, 6), c(C, 6));
		// Against the spade pair, a single card gives -5, a club pair while holding spades gives
		// -3, and two unpaired spades while holding the 8 pair give -4. With one spade left, clubs
		// plus the trump heart give -3, but that spade plus any card gives 0.
		assertEquals(-5, sel(g, c(S, 4)));
		assertEquals(-3, sel(g, c(C, 6), c(C, 6)));
		assertEquals(-4, sel(g, c(S, 4), c(S, 8)));
		assertEquals(0, sel(g, c(S, 8), c(S, 8)));
		hand(g, 0, c(S, 4), c(C, 6), c(H, 3));
		assertEquals(-3, sel(g, c(C, 6), c(H, 3)));
		assertEquals(0, sel(g, c(S, 4), c(H, 3)));

		g = game(3, H);
		hand(g, 3, c(S, 11), c(S, 11), c(S, 12), c(S, 12));
		g.play(3, l(c(S, 11), c(S, 11), c(S, 12), c(S, 12)));
		hand(g, 0, c(S, 8), c(S, 8), c(S, 7), c(S, 7), c(S, 5), c(S, 5), c(C, 6));
		// Against the J J Q Q tractor, the 8 8 7 7 tractor in hand must be played; two pairs that
		// are apart give -4.
		assertEquals(-4, sel(g, c(S, 8), c(S, 8), c(S, 5), c(S, 5)));
		assertEquals(0, sel(g, c(S, 8), c(S, 8), c(S, 7), c(S, 7)));
	}

	@Test
	public void trickWinners() {
		GameRules g = game(0, H);
		int[][][] tricks = {
				// 0 leads: trumps beat the led suit, 3 wins
				{{c(S, 14)}, {c(S, 3)}, {c(H, 3)}, {c(H, 4)}},
				// 3 leads the trump ace; the heart 2 beats the other 2s, 1 wins
				{{c(S, 2)}, {c(H, 2)}, {c(C, 2)}, {c(H, 14)}},
				// 1 leads K K, 2 plays no pair, 3 a trump pair and wins, 0 trumps without a pair
				{{c(H, 11), c(H, 10)}, {c(S, 13), c(S, 13)}, {c(S, 14), c(S, 12)}, {c(H, 3), c(H, 3)}},
				// 3 leads 7788, 0 two spade pairs apart, 1 and 2 trump tractors, the higher (2) wins
				{{c(S, 9), c(S, 9), c(S, 11), c(S, 11)}, {c(H, 3), c(H, 3), c(H, 4), c(H, 4)},
						{c(H, 5), c(H, 5), c(H, 6), c(H, 6)}, {c(S, 7), c(S, 7), c(S, 8), c(S, 8)}}};
		int[] winners = {3, 1, 3, 2};
		for (int t = 0; t < 4; t++) {
			for (int s = 0; s < 4; s++) {
				hand(g, s, tricks[t][s]);
				g.hands.get(s).add(c(D, 3)); // the round goes on
			}
			for (int i = 0; i < 4; i++) {
				int s = g.turn();
				assertEquals(0, g.checkPlay(s, l(tricks[t][s])));
				g.play(s, l(tricks[t][s]));
			}
			assertEquals(winners[t], g.GetCurBitPeopleIndex());
			// GetChuPaiIndex is not the winner's seat but (4 - winner) % 4, so winner 3 gives 1
			// and winner 1 gives 3.
			assertEquals((4 - winners[t]) % 4, g.GetChuPaiIndex());
			assertEquals(tricks[t][0].length, g.GetBakFirstChuPockerSize());
			assertEquals(tricks[t][0].length, g.GetFirstChuPockerSize());
		}
		assertEquals(4, g.GetBakChuCards(1, new byte[8]));
		assertEquals(30, g.GetScore()); // K K 10 to seat 3; the hearts 5 to the dealer team
		assertEquals(10, g.takenPoints[0]);

		g = game(0, H);
		g.levels[0] = g.levels[1] = 5; // a level card breaks a plain suit's run, not the trumps'
		assertEquals(2, g.combinations(l(c(S, 6), c(S, 6), c(S, 4), c(S, 4))).size());
		assertEquals(1, g.combinations(l(c(H, 6), c(H, 6), c(H, 4), c(H, 4))).size());
		// Two level pairs of different plain suits stay 2 groups, while A A, an off-suit level
		// pair, the trump level pair and the small jokers form one trump run.
		assertEquals(2, g.combinations(l(c(S, 5), c(S, 5), c(C, 5), c(C, 5))).size());
		assertEquals(1, g.combinations(l(c(H, 14), c(H, 14), c(S, 5), c(S, 5), c(H, 5), c(H, 5), SJ, SJ)).size());
	}

	static GameRules end(int dealer, int score, int up0) {
		// Spades are lit, team 0 is at level up0 and team 1 at 2, and score is the non-dealing
		// team's points before endRound.
		GameRules g = game(dealer, S);
		g.levels[0] = up0;
		g.score = score;
		g.endRound();
		assertEquals(19, g.GetState());
		return g;
	}

	static void check(GameRules g, int up0, int up1, int dealer, int cur) {
		assertEquals(up0, g.GetUpNum0());
		assertEquals(up1, g.GetUpNum1());
		assertEquals(dealer, g.GetZhuangIndex());
		assertEquals(cur, g.GetCurScore());
	}

	@Test
	public void roundEnd() {
		// With team 0 dealing, 0, 35 and 75 points raise it 3, 2 and 1 levels and pass the deal to
		// seat 2; at 80 nobody rises and seat 1 deals; 120 raises team 1 one level, 119 does not.
		// With team 1 dealing, 160 lifts team 0 two levels, 85 none, and 30 lifts team 1 two.
		// Level 13 plus 3 stops at 14.
		check(end(0, 0, 2), 5, 2, 2, 3);
		check(end(0, 35, 2), 4, 2, 2, 2);
		check(end(0, 75, 2), 3, 2, 2, 1);
		check(end(0, 80, 2), 2, 2, 1, 0);
		check(end(0, 120, 2), 2, 3, 1, -1);
		check(end(0, 119, 2), 2, 2, 1, 0);
		check(end(1, 160, 2), 4, 2, 2, 2);
		check(end(1, 85, 2), 2, 2, 2, 1);
		check(end(1, 30, 2), 2, 4, 3, -2);
		check(end(0, 0, 13), 14, 2, 2, 3);
		// the last trick to the other team doubles the bottom's points
		GameRules g = game(0, H);
		// Seat 1's ace wins the last trick for the non-dealers, so the bottom's 15 points count
		// twice: 5 from the trick plus 30 = 35, which raises team 0 two levels as in the 35 case
		// above.
		int[] last = {c(S, 3), c(S, 14), c(S, 4), c(S, 5)};
		for (int s = 0; s < 4; s++) {
			hand(g, s, last[s]);
		}
		g.bottom.addAll(l(c(D, 10), c(D, 5), c(D, 3)));
		assertEquals(0, sel(g, last[0]));
		assertFalse(g.ChuPai2(0));
		assertTrue(g.ChuPai());
		assertEquals(5 + 2 * 15, g.GetScore());
		check(g, 4, 2, 2, 2);
	}

	@Test
	public void lighting() {
		GameRules g = new GameRules();
		g.InitData();
		g.Clear();
		hand(g, 0, c(S, 2), c(H, 2), c(H, 2), SJ, SJ, BJ, BJ);
		// Seat 0 may light spades with one 2 and the small jokers with a pair, but not clubs.
		// After its spade light, seat 3's club pair overcalls and takes the deal, and seat 0's
		// heart pair then cannot light.
		assertTrue(g.IsPeople0CanLight(0) && g.IsPeople0CanLight(4) && !g.IsPeople0CanLight(2));
		g.UserLight(0);
		assertEquals(0, g.GetLightPeopleIndex());
		assertEquals(0, g.GetZhuangIndex()); // the first round's lighter deals
		assertEquals(c(S, 2), g.GetCurLightZhuCard());
		assertFalse(g.IsLightDouble() || g.IsPeople0CanLight(0));
		hand(g, 3, c(C, 2), c(C, 2), c(C, 5), c(C, 9));
		g.aiLight(3, false);
		assertEquals(3, g.GetZhuangIndex());
		assertEquals(2, g.GetLightHuaIndex());
		assertTrue(g.IsLightDouble());
		assertFalse(g.IsPeople0CanLight(1));
		// The small-joker pair overcalls and returns the deal to seat 0, and the big-joker pair
		// overcalls that.
		g.UserLight(4);
		assertEquals(4, g.GetLightHuaIndex());
		assertEquals(0, g.GetZhuangIndex());
		assertEquals(1, g.groupOf(c(H, 3))); // no trump suit
		g.UserLight(5);
		assertEquals(5, g.GetLightHuaIndex());
		g.aiLight(2, true); // the partner does not overcall
		assertEquals(0, g.GetLightPeopleIndex());

		g = game(1, -1);
		g.lightSeat = -1;
		g.lightStrength = 0;
		hand(g, 0, c(S, 2));
		g.UserLight(0);
		assertEquals(1, g.GetZhuangIndex()); // a later round keeps its dealer

		// In fifty seeded deals each seat gets 25 cards and the bottom 8, so 4 * 25 + 8 = 108; at
		// least 48 of the 50 deals must be lit, and in a first round the lighter deals.
		int lit = 0;
		for (int seed = 0; seed < 50; seed++) {
			g = new GameRules();
			g.random = new Random(seed);
			g.InitData();
			g.Clear();
			g.RandCard();
			assertTrue(g.PutFirstOneCard());
			assertEquals(11, g.GetState());
			while (g.PutOneCard()) {
			}
			for (int s = 0; s < 4; s++) {
				assertEquals(25, g.GetCardCount(s));
			}
			assertEquals(8, g.bottom.size());
			if (g.HasLighted()) lit++;
			assertEquals(g.GetLightPeopleIndex(), g.GetZhuangIndex());
		}
		assertTrue(lit >= 48);
	}

	@Test
	public void wholeRounds() {
		GameRules g = new GameRules();
		g.random = new Random(7);
		g.InitData();
		for (int round = 0; round < 12; round++) {
			do {
				g.Clear();
				g.RandCard();
				g.PutFirstOneCard();
				while (g.PutOneCard()) {
				}
			} while (!g.HasLighted());
			int d = g.GetZhuangIndex(), nd = 1 - d % 2;
			g.SetState(13);
			// The dealer picks up the bottom (25 + 8 = 33); state 16 means seat 0 buries, done
			// here with bury(0)'s eight cards, and state 15 means the AI buries.
			g.DaDi();
			assertEquals(33, g.GetCardCount(d));
			if (g.GetState() == 16) {
				byte[] b = new byte[8];
				for (int i = 0; i < 8; i++) {
					b[i] = (byte) (int) g.bury(0).get(i);
				}
				g.SetSelPokers(b, 8);
				g.PeopleKou();
			} else {
				assertEquals(15, g.GetState());
				g.Kou();
			}
			assertEquals(17, g.GetState());
			assertEquals(25, g.GetCardCount(d));
			assertEquals(8, g.bottom.size());
			// Even rounds let the AI choose for every seat; odd rounds play seat 0 from its hints
			// through the same selection path the screen uses.
			if (round % 2 == 0) {
				// every seat's AI play is legal
				while (g.GetState() == 17) {
					int t = g.turn();
					List<Integer> c = g.choose(t);
					assertEquals(0, g.checkPlay(t, c));
					g.play(t, c);
				}
			} else {
				while (!g.ChuPai()) {
					assertTrue(g.GetTiShi(0));
					int[] idx = new int[32];
					int n = g.GetTiShiIndex(idx);
					byte[] cards = new byte[36], s = new byte[n];
					g.GetCards(cards, new int[5]);
					for (int i = 0; i < n; i++) {
						s[i] = cards[idx[i]];
					}
					g.SetSelPokers(s, n);
					assertEquals(0, g.PeopleCanChu(g.GetChuPaiIndex()));
					if (g.ChuPai2(0)) break;
				}
			}
			assertEquals(19, g.GetState());
			// The 8 fives, 8 tens and 8 kings of two decks make 200 points, split between the
			// tricks and the bottom. The non-dealers score their tricks plus twice the bottom when
			// they win the last trick; under 80 points the deal passes to the dealer's partner,
			// otherwise to the next seat.
			assertEquals(200, g.takenPoints[0] + g.takenPoints[1] + GameRules.points(g.bottom));
			int bonus = g.winningSeat % 2 == nd ? 2 * GameRules.points(g.bottom) : 0;
			assertEquals(g.takenPoints[nd] + bonus, g.GetScore());
			assertEquals(g.GetScore() < 80 ? (d + 2) % 4 : (d + 1) % 4, g.GetZhuangIndex());
			assertEquals(g.GetScore() < 80 == (d % 2 == 0), g.GetCurScore() > 0);
		}
	}
}
