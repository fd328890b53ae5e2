/*
 * Custom view for a card table that draws through a PokerTableRenderer model and turns touches
 * into card selection and play. Touch-down and touch-up go to the model. Drags go to selectCardAt,
 * which maps a point to a card index in the upper or lower row. playSelected submits the chosen
 * cards through MainUI.uiinstance and answers its result code with sounds and dialogs. Game flow
 * is a state number read from MainUI: advanceState acts on it, and Handler-posted runnables deal
 * cards one at a time, step the state after a delay or reset it. inputBlocked diverts touches
 * while a round-result dialog is open.
 */
package com.lemon.play.supertractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// custom UI

public class PanelView extends View {

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 记录选中的牌序号，已选中过则返回false
	public boolean addIndex(int index) {
		// Scans the view's own selectedIndices set, not the model's list. It adds index and
		// returns true only when no element equals it, so dragging over the same card twice adds
		// it once and plays one sound.
		Iterator<Integer> it = this.selectedIndices.iterator();

		Integer pi;
		do {
			if (!it.hasNext()) {
				this.selectedIndices.add(index);
				return true;
			}

			pi = it.next();
		} while (index != pi);

		return false;
	}

	/**
	 * 选牌:向选中序列加牌，两两不同
	 */
	public void addSelectedCard(int index) {
		// A linear scan keeps model.selectedIndices free of duplicates; an index already present
		// leaves the list unchanged.
		for (int i = 0; i < this.model.selectedIndices.size(); ++i) {
			if (this.model.selectedIndices.get(i) == index) {
				return;
			}
		}
		this.model.selectedIndices.add(index);
	}

	// 根据触摸点选中下排或上排的牌
	public boolean selectCardAt(float x, float y) {
		// The lower row is tried first and the upper row second. Lower-row indices follow all
		// upper-row cards, so a hit there is offset by upperRowCount.
		int lowerCount = model.lowerRowCount;
		int lowerSpacing = model.lowerRowSpacing;
		int cardWidth = model.cardWidth;
		int cardHeight = model.cardHeight;
		int lowerX = model.lowerRowX;

		// 下排的牌，序号排在上排之后
		if (x >= lowerX && x <= (lowerCount - 1) * lowerSpacing + cardWidth + lowerX) {
			int lowerY = model.lowerRowY;
			if (y <= cardHeight + lowerY && y >= lowerY) {
				// Example: with lowerX 100, touchOffsetX 0, spacing 30 and x 175, (175 - 100 - 0)
				// / 30 = 2, the third lower card, stored as 2 + upperRowCount.
				int i = ((int) x - lowerX - model.touchOffsetX) / lowerSpacing;

				// 最后一张单牌，点击空白位置时，i值可能大于边界
				if (i > lowerCount - 1) {
					// The last card spans a full cardWidth rather than one spacing, so a touch on
					// its right part can compute one past the end. Clamping maps it back to the
					// last card.
					i = lowerCount - 1;
				}

				if (addIndex(i + model.upperRowCount)) {
					MainUI.uiinstance.Lemon.playSound(3);
				}

				// True for any hit in the row, even when the card was already selected, so the
				// caller redraws either way.
				return true;
			}
		}

		// 上排的牌
		int upperCount = model.upperRowCount;
		int upperSpacing = model.upperRowSpacing;
		int upperX = model.upperRowX;
		// An upper-row hit also needs y between handBaseY and lowerRowY.
		if (x >= upperX && x <= (upperCount - 1) * upperSpacing + cardWidth + upperX && y <= model.lowerRowY && y >= model.handBaseY) {
			// Keeps the division below from running with zero spacing, and an empty upper row
			// from giving index -1.
			if (upperSpacing == 0 || upperCount == 0) {
				return false;
			}
			int i = ((int) x - upperX - model.touchOffsetX) / upperSpacing;

			// 最后一张单牌，点击空白位置时，i值可能大于边界
			if (i > upperCount - 1) {
				i = upperCount - 1;
			}

			if (addIndex(i)) {
				MainUI.uiinstance.Lemon.playSound(3);
			}

			return true;
		}

		return false;
	}

	void playSelected() {
		// State 16 takes exactly 8 selected cards, handed over through SetSelPokers and PeopleKou.
		// The selection is then cleared and the state machine stepped. Any other count only shows
		// a dialog and keeps the selection.
		if (16 == MainUI.uiinstance.GetState()) {
			model.copySelectedCards();
			if (model.selectedCardCount == 8) {
				MainUI.uiinstance.SetSelPokers(model.selectedCardBytes, model.selectedCardCount);
				MainUI.uiinstance.PeopleKou();
				model.clearSelection();
				this.invalidate();
				advanceState();
			} else {
				new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("留底数量不对！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainUI.uiinstance.Lemon.playSound(1);
					}
				}).show();
			}
		} else {
			model.copySelectedCards();
			// With nothing selected and a hint available, the first press only loads the hinted
			// indices into the selection and redraws, so a second press plays them.
			if (model.selectedIndices.size() == 0 && MainUI.uiinstance.GetTiShi(MainUI.uiinstance.GetChuPaiIndex())) {
				model.loadHintIndices();
				MainUI.uiinstance.m_panelView.invalidate();
				return;
			}

			MainUI.uiinstance.SetSelPokers(model.selectedCardBytes, model.selectedCardCount);
			chuPaiIndex = MainUI.uiinstance.GetChuPaiIndex();
			// PeopleCanChu returns one of the RESULT codes below. Only RESULT_OK and
			// RESULT_PENALTY play the cards through ChuPai2.
			final int result = MainUI.uiinstance.PeopleCanChu(chuPaiIndex);
			switch (result) {
				case RESULT_OK:
					MainUI.uiinstance.Lemon.playSound(3);
					boolean roundOver = MainUI.uiinstance.ChuPai2(chuPaiIndex);
					MainUI.uiinstance.SetIsWaiting(false);
					if (roundOver) {
						int addscore = MainUI.uiinstance.GetCurScore();
						MainUI.uiinstance.AddScore();
						// inputBlocked stays set until the dialog's continue button clears it.
						// Until then, touches only schedule state steps.
						inputBlocked = true;

						String text;
						if (addscore <= 0) {
							text = "好马也有失蹄的时候，这局输了！";
						} else {
							text = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
						}
						new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示")
								.setMessage(text)
								.setPositiveButton("继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MainUI.uiinstance.Lemon.playSound(1);
										inputBlocked = false;
										scheduleAdvance(1000);
									}
								})
								.setNeutralButton("退出", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										resetGame();
									}
								})
								.show();
						MainUI.uiinstance.initMiMoNewSdk();
					} else {
						scheduleAdvance(1000);
					}
					break;
				case RESULT_NO_SELECTION:
					// 未选中牌
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("没有选择到扑克哦！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					break;
				case RESULT_TOO_MANY_CARDS:
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("当前不能出太多花色，你太着急了！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					break;
				case RESULT_MUST_FOLLOW_SUIT:
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("有当前花色，必须出的！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					break;
				case RESULT_BAD_PAIR:
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("有连对或对但没有出，不符合规则！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					break;
				case RESULT_BAD_COUNT:
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("出牌数量不对啊！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					break;
				case RESULT_PENALTY:
					MainUI.uiinstance.Lemon.playSound(4);
					new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("甩牌被当了，只能出小的！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainUI.uiinstance.Lemon.playSound(1);
						}
					}).show();
					// A penalized play still goes through. When it ends the round, the next step
					// waits 2500 ms instead of 1000.
					roundOver = MainUI.uiinstance.ChuPai2(chuPaiIndex);
					MainUI.uiinstance.SetIsWaiting(false);
					if (roundOver) {
						scheduleAdvance(2500);
					} else {
						scheduleAdvance(1000);
					}
					break;
			}

			// Reached after every result code, including illegal ones, so after a rejected play
			// the player must select again.
			model.clearSelection();
			this.invalidate();
		}
	}

	/**
	 * The switch in playSelected matches PeopleCanChu's return against these values. Negative
	 * codes reject the play, 0 accepts it, and 1 accepts it with a message. A value not listed
	 * here only clears the selection.
	 */
	static final int RESULT_OK = 0; // 合法
	static final int RESULT_NO_SELECTION = -1; // 非法，没有选中牌
	static final int RESULT_TOO_MANY_CARDS = -2; // 非法，出了太多花色
	static final int RESULT_MUST_FOLLOW_SUIT = -3; // 非法，没有跟花色
	static final int RESULT_BAD_PAIR = -4; // 非法，没有按要求出连对，一对等类型
	static final int RESULT_BAD_COUNT = -5; // 非法，选中牌数与指定牌数不符
	static final int RESULT_PENALTY = 1; // 甩牌被当

	public int selectedCount = 0;

	/**
	 * 已选中的牌的序号
	 */
	public java.util.Set<Integer> selectedIndices = new HashSet<Integer>();

	public int lastIndex = -1;

	private GestureDetector gestureDetector;

	/**
	 * selectCardAt reads row geometry from this model, playSelected reads its selection, and
	 * onDraw delegates drawing to it.
	 */
	PokerTableRenderer model =new PokerTableRenderer();

	/**
	 * True when every index in the view's selectedIndices is also selected in the model; an empty
	 * set also gives true.
	 */
	public boolean allSelectable() {
		for (int i : selectedIndices) {
			if (!model.isSelected(i)) {
				return false;
			}
		}
		return true;
	}

	int chuPaiIndex = 0;
	boolean inputBlocked = false;

	/**
	 * Shows the redeal dialog and restarts from state 10, but does nothing while the activity is
	 * finishing.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!MainUI.uiinstance.isFinishing()) {
				new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示").setMessage("无人亮主，重新发牌！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainUI.uiinstance.Lemon.playSound(1);
					}
				}).show();
				MainUI.uiinstance.SetState(10);
				advanceState();
			}
		}
	};

	int dealCount = 0;
	Handler dealHandler = new Handler();
	/**
	 * Each run deals one card, then reposts itself after 100 ms. When PutOneCard returns false, it
	 * sets state 12, redraws and steps again after 3 s instead of reposting.
	 */
	Runnable dealRunnable = new Runnable() {
		@Override
		public void run() {
			boolean isFinished = !MainUI.uiinstance.PutOneCard();
			if (isFinished) {
				if (MainUI.uiinstance.HasLighted())
					MainUI.uiinstance.SetState(12);
				else
					MainUI.uiinstance.SetState(12);
				invalidate();
				scheduleAdvance(3000);
			} else {
				// Sound and redraw happen only on every fourth card: counts 0, 4, 8 and so on.
				if (dealCount % 4 == 0) {
					MainUI.uiinstance.Lemon.playSound(2);
					invalidate();
				}
				dealCount++;
			}
			if (!isFinished) {
				dealHandler.postDelayed(this, 1000 / 10);
			}
		}
	};

	Handler delayHandler = new Handler();
	/**
	 * Each scheduleAdvance call posts this once more, and earlier posts are not removed, so
	 * several pending posts run advanceState several times.
	 */
	Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			advanceState();
		}
	};

	Handler resetHandler = new Handler();
	/**
	 * Posted by scheduleReset with a 3 s delay. It sets state 17 and redraws without calling
	 * advanceState.
	 */
	Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			MainUI.uiinstance.SetState(17);
			invalidate();
		}
	};


	@Override
	protected void onDraw(Canvas canvas) {
		// The model draws the table before the base View draws.
		model.drawTable(canvas);
		super.onDraw(canvas);
	}


	void advanceState() {
		// Every step first clears inputBlocked; only the round-over branch of state 17 sets it
		// again.
		inputBlocked = false;
		switch (MainUI.uiinstance.GetState()) {

			// State 10 has no break: a new game starts the round and initializes data, then falls
			// into the reshuffle and deal of state 19.
			case 10:
				MainUI.uiinstance.Lemon.startRound(0);
				MainUI.uiinstance.InitData();
			case 19:
				// 刷新牌
				MainUI.uiinstance.Clear();
				MainUI.uiinstance.RandCard();
				// Timed dealing of the remaining cards starts only when PutFirstOneCard returns
				// true.
				boolean dealingStarted = MainUI.uiinstance.PutFirstOneCard();
				if (dealingStarted) {
					startDealing();
				}
				invalidate();
				break;
			case 12:
				// When HasLighted is true, state 13 follows after 100 ms. Otherwise resultHandler
				// shows a dialog and redeals from state 10.
				if (MainUI.uiinstance.HasLighted()) {
					MainUI.uiinstance.SetState(13);
					MainUI.uiinstance.Lemon.playSound(2);
					scheduleAdvance(100);
				} else {
					// 无人亮主，重新发牌
					resultHandler.sendEmptyMessage(0);
				}
				break;
			case 13:
				// Clears any leftover selection before DaDi, then steps again after 1 s.
				model.clearSelection();
				MainUI.uiinstance.DaDi();
				invalidate();
				scheduleAdvance(1000);
				break;
			case 15:
				MainUI.uiinstance.Kou();
				invalidate();
				scheduleAdvance(1000);
				break;
			case 17:
				// Acts only while IsWaiting is false. ChuPai returns true when the round is over.
				if (!MainUI.uiinstance.IsWaiting()) {
					boolean roundOver = MainUI.uiinstance.ChuPai();
					if (roundOver) {
						chuPaiIndex = MainUI.uiinstance.GetChuPaiIndex();
						model.clearSelection();
						int addscore = MainUI.uiinstance.GetCurScore();
						MainUI.uiinstance.AddScore();
						inputBlocked = true;
						String text;
						if (addscore <= 0)
							text = "好马也有失蹄的时候，这局输了！";
						else
							text = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
						new AlertDialog.Builder(MainUI.uiinstance).setTitle("友情提示")
								.setMessage(text)
								.setPositiveButton("继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MainUI.uiinstance.Lemon.playSound(1);
										inputBlocked = false;
										scheduleAdvance(1000);
									}
								})
								.setNeutralButton("退出", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										resetGame();
									}
								})
								.show();
						MainUI.uiinstance.initMiMoNewSdk();
					} else {
						chuPaiIndex = MainUI.uiinstance.GetChuPaiIndex();
						// Setting waiting makes later state-17 steps do nothing until playSelected
						// clears it after the human plays.
						MainUI.uiinstance.SetIsWaiting(true);
						// A hint is preloaded only when showDealTip is on.
						if (MainUI.uiinstance.Lemon.showDealTip && MainUI.uiinstance.GetTiShi(chuPaiIndex)) {
							model.loadHintIndices();
						}
					}
					// The sound plays only for a positive chuPaiIndex, and only when this step
					// ran.
					if (chuPaiIndex > 0) {
						MainUI.uiinstance.Lemon.playSound(3);
					}
					invalidate();
				}
				break;
		}
	}

	/**
	 * Dragging selects cards only in states 16 and 17; moves in other states are ignored.
	 */
	public void onDragAt(float x, float y) {
		switch (MainUI.uiinstance.GetState()) {
			case 17:  // currently playing cards
				if (selectCardAt(x, y)) {
					invalidate();
				}
				break;
			case 16:
				if (selectCardAt(x, y)) {
					invalidate();
				}
				break;
		}
	}


	public void startDealing() {
		dealHandler.postDelayed(dealRunnable, 1000 / 10);
	}

	public void scheduleAdvance(int timeInMs) {
		delayHandler.postDelayed(stepRunnable, timeInMs);
	}

	public void scheduleReset() {
		resetHandler.postDelayed(resetRunnable, 3000);
	}

	/**
	 * Returns to state 10 with input unblocked, background index -1, reloaded background and
	 * icons, and the new-game button visible.
	 */
	public void resetGame() {
		inputBlocked = false;
		MainUI.isbeginclick = false;
		MainUI.uiinstance.Lemon.backgroundIndex = -1;
		MainUI.uiinstance.SetState(10);
		MainUI.uiinstance.m_panelView.model.loadBackgroundAndIcons();
		MainUI.uiinstance.m_panelView.invalidate();
		MainUI.uiinstance.m_btnNew.setVisibility(View.VISIBLE);
		MainUI.uiinstance.adclick = false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While blocked, each touch event posts another step for 300 ms later and is consumed.
		if (inputBlocked) {
			// input is blocked while the round result is shown
			scheduleAdvance(300);
			return true;
		}

		float x = event.getX();
		float y = event.getY();

		// Down and up go to the model; moves go to onDragAt, which selects the card under the
		// finger.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			model.handleTouch(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The view redraws only when handleTouchRelease returns true.
			if (model.handleTouchRelease(x, y))
				invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			onDragAt(x, y);
		}
		return true;
	}

}
