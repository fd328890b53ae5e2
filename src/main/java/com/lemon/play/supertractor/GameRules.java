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
	static final int SJ = 0x50, BJ = 0x60;
	Random random = new Random();
	int[] up = {2, 2};
	int dealer = -1, state, dealt, dealStart;
	boolean waiting, lightDeals;
	int lightSeat = -1, lightHua = -1, lightStr, lightCard;
	// leader: who leads the current trick, or the next one once played reaches 4
	int leader, played, leadSize, best = -1, bakSize, score, curScore;
	int[] taken = new int[2];
	List<Integer> deck = new ArrayList<Integer>(), bottom = new ArrayList<Integer>(), sel = new ArrayList<Integer>(), part;
	List<List<Integer>> hands = lists(), trick = lists(), bak = lists();

	static List<List<Integer>> lists() {
		List<List<Integer>> l = new ArrayList<List<Integer>>();
		for (int i = 0; i < 4; i++) {
			l.add(new ArrayList<Integer>());
		}
		return l;
	}

	static List<Integer> list(int c) {
		List<Integer> l = new ArrayList<Integer>();
		l.add(c);
		return l;
	}

	static void take(List<Integer> l, int c) {
		l.remove(Integer.valueOf(c));
	}

	// each card of a run twice: the cards of a pair or tractor
	static List<Integer> dbl(List<Integer> r) {
		List<Integer> l = new ArrayList<Integer>();
		for (int c : r) {
			l.add(c);
			l.add(c);
		}
		return l;
	}

	int lvl() {
		return dealer < 0 ? up[0] : up[dealer % 2];
	}

	int ts() {
		return lightHua >= 0 && lightHua < 4 ? lightHua : -1;
	}

	// 4 for trumps, else the suit
	int grp(int c) {
		return c >= SJ || (c & 15) == lvl() || c >> 4 == ts() ? 4 : c >> 4;
	}

	// order inside a group: trumps run 0..15 without gaps, plain suits keep their rank
	int val(int c) {
		int r = c & 15, l = lvl(), t = ts();
		if (c == BJ) return t < 0 ? 14 : 15;
		if (c == SJ) return t < 0 ? 13 : 14;
		if (r == l) return c >> 4 == t ? 13 : 12;
		if (c >> 4 == t) return r < l ? r - 2 : r - 3;
		return r;
	}

	static int pts(int c) {
		int r = c & 15;
		return c >= SJ ? 0 : r == 5 ? 5 : r == 10 || r == 13 ? 10 : 0;
	}

	static int pts(List<Integer> l) {
		int p = 0;
		for (int c : l) {
			p += pts(c);
		}
		return p;
	}

	final Comparator<Integer> desc = new Comparator<Integer>() {
		@Override
		public int compare(Integer a, Integer b) {
			int d = val(b) - val(a);
			return d != 0 ? d : b - a;
		}
	};

	// the cards of group g (all for -1), high to low
	List<Integer> group(List<Integer> h, int g) {
		List<Integer> l = new ArrayList<Integer>();
		for (int c : h) {
			if (g < 0 || grp(c) == g) l.add(c);
		}
		Collections.sort(l, desc);
		return l;
	}

	// one card of each pair, high to low
	List<Integer> pairs(List<Integer> cs) {
		List<Integer> l = group(cs, -1), p = new ArrayList<Integer>();
		for (int i = 0; i + 1 < l.size(); i++) {
			if (l.get(i).equals(l.get(i + 1))) p.add(l.get(i++));
		}
		return p;
	}

	// every run of k pairs with consecutive values (one group), highest first
	List<List<Integer>> runs(List<Integer> p, int k) {
		List<List<Integer>> out = new ArrayList<List<Integer>>();
		for (int i = 0; i < p.size(); i++) {
			List<Integer> r = list(p.get(i));
			for (int j = i + 1; j < p.size() && r.size() < k; j++) {
				int d = val(r.get(r.size() - 1)) - val(p.get(j));
				if (d == 1) r.add(p.get(j));
				else if (d > 1) break;
			}
			if (r.size() == k) out.add(r);
		}
		return out;
	}

	// a play of one group split into tractors, pairs and singles, largest first
	List<List<Integer>> comps(List<Integer> cs) {
		List<Integer> rest = group(cs, -1), p = pairs(cs);
		List<List<Integer>> out = new ArrayList<List<Integer>>();
		for (int k = p.size(); k >= 1; k--) {
			List<List<Integer>> rs;
			while (!(rs = runs(p, k)).isEmpty()) {
				for (int c : rs.get(0)) {
					take(p, c);
					take(rest, c);
					take(rest, c);
				}
				out.add(dbl(rs.get(0)));
			}
		}
		for (int c : rest) {
			out.add(list(c));
		}
		return out;
	}

	// how strong play p is against lead ld: -1 when it cannot win (other suit, or not the lead's shape)
	int key(List<Integer> p, List<Integer> ld) {
		int g = grp(p.get(0)), top = -1;
		for (int c : p) {
			if (grp(c) != g) return -1;
		}
		if (g != grp(ld.get(0)) && g != 4) return -1;
		List<Integer> pr = pairs(p);
		for (List<Integer> c : comps(ld)) {
			if (c.size() < 2) break;
			List<List<Integer>> rs = runs(pr, c.size() / 2);
			if (rs.isEmpty()) return -1;
			for (int x : rs.get(0)) {
				take(pr, x);
			}
			if (top < 0) top = val(rs.get(0).get(0));
		}
		if (top < 0) for (int c : p) top = Math.max(top, val(c));
		return (g == 4 ? 100 : 0) + top;
	}

	int turn() {
		return played % 4 == 0 ? leader : (leader + played) % 4;
	}

	// 0 legal, 1 a throw another seat beats (part = its smallest part), -1..-5 as PanelView tells
	int check(int s, List<Integer> cs) {
		part = null;
		if (cs.isEmpty()) return -1;
		if (played % 4 == 0) {
			for (int c : cs) {
				if (grp(c) != grp(cs.get(0))) return -2;
			}
			return comps(cs).size() > 1 && (part = throwPart(s, cs)) != null ? 1 : 0;
		}
		List<Integer> ld = trick.get(leader), sg = new ArrayList<Integer>();
		int n = ld.size(), g = grp(ld.get(0));
		List<Integer> G = group(hands.get(s), g);
		if (cs.size() != n) return -5;
		for (int c : cs) {
			if (grp(c) == g) sg.add(c);
		}
		if (sg.size() < Math.min(n, G.size())) return -3;
		if (G.size() > n) {
			List<List<Integer>> lc = comps(ld);
			int t = lc.get(0).size() / 2, p = 0;
			for (List<Integer> c : lc) {
				p += c.size() / 2;
			}
			List<Integer> hp = pairs(G), sp = pairs(sg);
			if (sp.size() < Math.min(p, hp.size())) return -4;
			if (t >= 2 && !runs(hp, t).isEmpty() && runs(sp, t).isEmpty()) return -4;
		}
		return 0;
	}

	// the smallest part of a throw that another seat can beat in its suit, or null
	List<Integer> throwPart(int s, List<Integer> cs) {
		List<Integer> res = null;
		for (List<Integer> c : comps(cs)) {
			int k = c.size() / 2, top = val(c.get(0));
			for (int o = 0; o < 4; o++) {
				if (o == s) continue;
				List<Integer> G = group(hands.get(o), grp(c.get(0)));
				if (k == 0 && !G.isEmpty() && val(G.get(0)) > top) res = c;
				for (List<Integer> r : k > 0 ? runs(pairs(G), k) : new ArrayList<List<Integer>>()) {
					if (val(r.get(0)) > top) res = c;
				}
			}
		}
		return res;
	}

	int cost(int c, boolean pw) {
		int p = pts(c);
		return (grp(c) == 4 ? 40 : 0) + val(c) + (p > 0 ? (pw ? -30 - 2 * p : 20 + p) : 0);
	}

	// cheapest first: low cards, points kept back unless the partner wins (pw)
	void sortCost(List<Integer> l, final boolean pw) {
		Collections.sort(l, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return cost(a, pw) - cost(b, pw);
			}
		});
	}

	// the AI's play for seat s (always legal)
	List<Integer> choose(int s) {
		List<Integer> h = hands.get(s), c = null;
		if (played % 4 == 0) return lead(s);
		List<Integer> ld = trick.get(leader), G = group(h, grp(ld.get(0)));
		boolean pw = best % 2 == s % 2, ruff = G.isEmpty() && grp(ld.get(0)) != 4;
		int n = ld.size(), bk = key(trick.get(best), ld), bc = Integer.MAX_VALUE;
		if (comps(ld).size() == 1) {
			for (List<Integer> o : shapes(ruff ? group(h, 4) : G, n)) {
				boolean win = key(o, ld) > bk;
				if (ruff && (pw || !win)) continue;
				int oc = pw || win ? 0 : 1000;
				for (int x : o) {
					oc += cost(x, pw);
				}
				if (oc < bc) {
					bc = oc;
					c = o;
				}
			}
		}
		return c == null ? canon(s, ld, pw) : c;
	}

	// plays of group cards G with the shape of a one-part lead of n cards
	List<List<Integer>> shapes(List<Integer> G, int n) {
		List<List<Integer>> out = new ArrayList<List<Integer>>();
		if (n == 1) for (int c : G) out.add(list(c));
		else for (List<Integer> r : runs(pairs(G), n / 2)) out.add(dbl(r));
		return out;
	}

	// the lowest play that follows the rules: the suit, then the lead's tractor and pairs
	List<Integer> canon(int s, List<Integer> ld, boolean pw) {
		List<Integer> h = hands.get(s), res = new ArrayList<Integer>(), rest = group(h, grp(ld.get(0)));
		int n = ld.size();
		if (rest.size() > n) {
			List<List<Integer>> lc = comps(ld);
			int t = lc.get(0).size() / 2, need = 0;
			for (List<Integer> c : lc) {
				need += c.size() / 2;
			}
			List<Integer> p = pairs(rest);
			need = Math.min(need, p.size());
			List<List<Integer>> rs = runs(p, t);
			if (t >= 2 && !rs.isEmpty()) {
				for (int c : rs.get(rs.size() - 1)) {
					res.add(c);
					res.add(c);
					take(p, c);
					need--;
				}
			}
			for (int i = p.size() - 1; i >= 0 && need > 0; i--, need--) {
				res.add(p.get(i));
				res.add(p.get(i));
			}
		} else {
			res.addAll(rest);
			rest = group(h, -1);
		}
		for (int c : res) {
			take(rest, c);
		}
		sortCost(rest, pw);
		for (int i = 0; res.size() < n; i++) {
			res.add(rest.get(i));
		}
		return res;
	}

	// AI lead: the longest tractor, a plain pair of K/A, a plain ace, else the lowest of the longest plain suit
	List<Integer> lead(int s) {
		List<Integer> h = hands.get(s), c = null, lo = null;
		int longest = 1;
		for (int g = 0; g < 5; g++) {
			List<Integer> p = pairs(group(h, g));
			for (int k = p.size(); k > longest; k--) {
				List<List<Integer>> rs = runs(p, k);
				if (!rs.isEmpty()) {
					c = dbl(rs.get(0));
					longest = k;
				}
			}
		}
		if (c != null) return c;
		for (int g = 0; g < 4; g++) {
			List<Integer> p = pairs(group(h, g));
			if (!p.isEmpty() && val(p.get(0)) >= 13) return dbl(list(p.get(0)));
		}
		for (int g = 0; g < 4; g++) {
			List<Integer> G = group(h, g);
			if (!G.isEmpty() && val(G.get(0)) == 14) return list(G.get(0));
			if (!G.isEmpty() && (lo == null || G.size() > lo.size())) lo = G;
		}
		if (lo == null) lo = group(h, 4);
		sortCost(lo, false);
		return list(lo.get(0));
	}

	// the 8 cards a dealer buries: low plain cards, keeping points, pairs and trumps
	List<Integer> bury(int s) {
		final List<Integer> h = hands.get(s);
		List<Integer> l = new ArrayList<Integer>(h);
		Collections.sort(l, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return bc(a) - bc(b);
			}

			int bc(int c) {
				return (grp(c) == 4 ? 100 : 0) + val(c) + (pts(c) > 0 ? 30 : 0) + (h.indexOf(c) != h.lastIndexOf(c) ? 20 : 0);
			}
		});
		return new ArrayList<Integer>(l.subList(0, 8));
	}

	// seat s plays cs; true when this ends the round
	boolean play(int s, List<Integer> cs) {
		if (played % 4 == 0) {
			played = 0;
			for (List<Integer> t : trick) {
				t.clear();
			}
			leadSize = cs.size();
			best = leader = s;
		} else if (key(cs, trick.get(leader)) > key(trick.get(best), trick.get(leader))) {
			best = s;
		}
		for (int c : cs) {
			take(hands.get(s), c);
		}
		trick.get(s).addAll(cs);
		if (++played < 4) return false;
		int p = 0;
		for (int i = 0; i < 4; i++) {
			p += pts(trick.get(i));
			bak.get(i).clear();
			bak.get(i).addAll(trick.get(i));
		}
		bakSize = leadSize;
		leader = best;
		taken[best % 2] += p;
		if (best % 2 != dealer % 2) score += p;
		if (!hands.get(0).isEmpty()) return false;
		if (best % 2 != dealer % 2) score += 2 * pts(bottom);
		endRound();
		return true;
	}

	// under 80 the dealer team goes up and its other seat deals; else the next seat deals and its team goes up per 40 over 80
	void endRound() {
		int dt = dealer % 2, gain;
		if (score < 80) {
			gain = score == 0 ? 3 : score < 40 ? 2 : 1;
			up[dt] = Math.min(14, up[dt] + gain);
			dealer = (dealer + 2) % 4;
			curScore = dt == 0 ? gain : -gain;
		} else {
			gain = (score - 80) / 40;
			up[1 - dt] = Math.min(14, up[1 - dt] + gain);
			dealer = (dealer + 1) % 4;
			curScore = dt == 0 ? -gain : Math.max(1, gain);
		}
		state = 19;
	}

	// how seat s can light button i: 1 a level card, 2 a pair of them, 3 two small jokers, 4 two big ones
	int power(int s, int i) {
		int n = 0, c = i < 4 ? i * 16 + lvl() : i == 4 ? SJ : BJ;
		for (int x : hands.get(s)) {
			if (x == c) n++;
		}
		return i < 4 ? n : n == 2 ? i - 1 : 0;
	}

	void light(int s, int i, int p) {
		lightSeat = s;
		lightHua = i;
		lightStr = p;
		lightCard = i < 4 ? i * 16 + lvl() : i == 4 ? SJ : BJ;
		if (dealer < 0 || lightDeals) {
			dealer = s;
			lightDeals = true;
		}
	}

	// an AI seat lights or overcalls an opponent with the least it needs, in a suit it holds enough of
	void aiLight(int s, boolean last) {
		if (lightSeat >= 0 && lightSeat % 2 == s % 2) return;
		List<Integer> h = hands.get(s);
		int bi = -1, bp = 9, bl = 0;
		for (int i = 0; i < 6; i++) {
			int p = power(s, i), len = 0;
			for (int c : h) {
				if (i < 4 && c >> 4 == i) len++;
			}
			boolean ok = last || (i < 4 ? len * 4 >= h.size() + 4 : lightStr > 0);
			if (p > lightStr && ok && (p < bp || p == bp && len > bl)) {
				bi = i;
				bp = p;
				bl = len;
			}
		}
		if (bi >= 0) light(s, bi, bp);
	}

	public void InitData() {
		up[0] = up[1] = 2;
		dealer = -1;
	}

	public void Clear() {
		for (int i = 0; i < 4; i++) {
			hands.get(i).clear();
			trick.get(i).clear();
			bak.get(i).clear();
		}
		bottom.clear();
		sel.clear();
		lightSeat = lightHua = best = -1;
		lightStr = lightCard = played = leadSize = bakSize = score = dealt = 0;
		taken[0] = taken[1] = 0;
		waiting = lightDeals = false;
	}

	public void RandCard() {
		deck.clear();
		for (int d = 0; d < 2; d++) {
			for (int s = 0; s < 4; s++) {
				for (int r = 2; r <= 14; r++) {
					deck.add(s * 16 + r);
				}
			}
			deck.add(SJ);
			deck.add(BJ);
		}
		Collections.shuffle(deck, random);
	}

	public boolean PutFirstOneCard() {
		state = 11;
		dealt = 0;
		dealStart = Math.max(dealer, 0);
		PutOneCard();
		return true;
	}

	public boolean PutOneCard() {
		if (dealt >= 100) {
			if (dealt == 100) {
				bottom.addAll(deck.subList(100, 108));
				dealt = 108;
				for (int s = 1; s < 4; s++) {
					aiLight(s, true);
				}
			}
			return false;
		}
		int s = (dealStart + dealt) % 4;
		hands.get(s).add(deck.get(dealt++));
		if (s != 0) aiLight(s, false);
		return true;
	}

	public boolean IsPeople0CanLight(int i) {
		return power(0, i) > lightStr;
	}

	public void UserLight(int i) {
		if (IsPeople0CanLight(i)) light(0, i, power(0, i));
	}

	public boolean HasLighted() {
		return lightSeat >= 0;
	}

	public int GetLightPeopleIndex() {
		return lightSeat;
	}

	public int GetLightHuaIndex() {
		return lightHua;
	}

	public boolean IsLightDouble() {
		return lightStr >= 2;
	}

	public byte GetCurLightZhuCard() {
		return (byte) lightCard;
	}

	public int GetZhuangIndex() {
		return dealer;
	}

	public int GetUpNum0() {
		return up[0];
	}

	public int GetUpNum1() {
		return up[1];
	}

	public void DaDi() {
		hands.get(dealer).addAll(bottom);
		bottom.clear();
		state = dealer == 0 ? 16 : 15;
	}

	public void Kou() {
		bottom.addAll(bury(dealer));
		for (int c : bottom) {
			take(hands.get(dealer), c);
		}
		state = 17;
		leader = dealer;
	}

	public void SetSelPokers(byte[] pokers, int n) {
		sel.clear();
		for (int i = 0; i < n; i++) {
			sel.add((int) pokers[i]);
		}
	}

	public void PeopleKou() {
		bottom.clear();
		bottom.addAll(sel);
		for (int c : sel) {
			take(hands.get(0), c);
		}
		state = 17;
		leader = dealer;
	}

	public void GetDiCards(byte[] out) {
		for (int i = 0; i < 8; i++) {
			out[i] = (byte) (i < bottom.size() ? bottom.get(i) : 0);
		}
	}

	// seat 0's hand: the four suits without trumps, then the trumps, each high to low
	public void GetCards(byte[] out, int[] counts) {
		int k = 0;
		for (int g = 0; g < 5; g++) {
			List<Integer> G = group(hands.get(0), g);
			counts[g] = G.size();
			for (int c : G) {
				if (k < out.length) out[k++] = (byte) c;
			}
		}
		while (k < out.length) {
			out[k++] = 0;
		}
	}

	public int GetCardCount(int seat) {
		return hands.get(seat).size();
	}

	public boolean ChuPai() {
		while (!hands.get(turn()).isEmpty()) {
			int t = turn();
			if (t == 0) return false;
			if (play(t, choose(t))) return true;
		}
		return true;
	}

	public int GetChuPaiIndex() {
		return (4 - leader) % 4;
	}

	public int GetFirstChuPockerSize() {
		return played == 0 ? 0 : leadSize;
	}

	public int GetChuCards(int seat, byte[] out) {
		return copy(trick.get(seat), out);
	}

	static int copy(List<Integer> l, byte[] out) {
		for (int i = 0; i < l.size(); i++) {
			out[i] = (byte) (int) l.get(i);
		}
		return l.size();
	}

	public int GetCurBitPeopleIndex() {
		return played == 0 ? -1 : best;
	}

	public int GetBakFirstChuPockerSize() {
		return bakSize;
	}

	public int GetBakChuCards(int seat, byte[] out) {
		return copy(bak.get(seat), out);
	}

	public int PeopleCanChu(int index) {
		int r = check(0, sel);
		if (r == 1) {
			sel.clear();
			sel.addAll(part);
		}
		return r;
	}

	public boolean ChuPai2(int index) {
		return play(0, new ArrayList<Integer>(sel));
	}

	public boolean GetTiShi(int index) {
		return (state == 17 || state == 20) && !hands.get(0).isEmpty() && turn() == 0;
	}

	// the AI's play for seat 0 as indices into GetCards' order
	public int GetTiShiIndex(int[] out) {
		List<Integer> d = new ArrayList<Integer>(), c = choose(0);
		for (int g = 0; g < 5; g++) {
			d.addAll(group(hands.get(0), g));
		}
		for (int i = 0; i < c.size(); i++) {
			out[i] = d.indexOf(c.get(i));
			d.set(out[i], 0);
		}
		return c.size();
	}

	public int GetScore() {
		return score;
	}

	public int GetCurScore() {
		return curScore;
	}

	public boolean IsWaiting() {
		return waiting;
	}

	public void SetIsWaiting(boolean w) {
		waiting = w;
	}

	public int GetState() {
		return state;
	}

	public void SetState(int s) {
		state = s;
	}

	public int GetImgIndex(byte b) {
		int r = b & 15, s = b >> 4;
		return b == 0 ? -1 : b == SJ ? 52 : b == BJ ? 53 : r == 14 ? 48 + s : (r - 2) * 4 + s;
	}

	// the card assets ship as plain PNG: nothing to decode
	public void GetPaiBytes(byte[] bytes, int len) {
	}
}
