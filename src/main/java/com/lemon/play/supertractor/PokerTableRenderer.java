/*
 * Draws the card-table screen onto an Android Canvas and turns touch coordinates into button
 * presses and card selections, reading game data from the MainUI.uiinstance singleton as it goes.
 * layout must run first: it derives card sizes, edges and every anchor point from the view bounds,
 * and loadAssets then decodes asset bitmaps and scales them to those sizes, so scaling before
 * layout would ask for zero-sized bitmaps. Each drawTable call refreshes the hand through
 * loadCardsFromUi, draws the hand rows and opponents' card backs, then branches on the game state
 * number to draw light buttons, bottom cards, tricks or action buttons. handleTouch sets
 * hoverIndex so the next draw shows a pressed image, and handleTouchRelease clears it and performs
 * the action, both testing the rectangles layout computed. selectedIndices holds the hand indices
 * of raised cards and is shared by drawing, toggling, hint loading and copySelectedCards.
 */
package com.lemon.play.supertractor;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;

import com.lemon.play.supertractor.mi.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// 负责所有场景的渲染
public class PokerTableRenderer {

	/**
	 * Set only in the backgroundIndex -1 branch of loadBackgroundAndIcons, then rescaled on every
	 * call of that method; recycleBitmaps leaves it and progressBitmap alone, so they survive
	 * asset reloads.
	 */
	public Bitmap hintBitmap;
	public Bitmap progressBitmap;
	/**
	 * Scaled to smallCardWidth by cardLabelOffset and drawn for every opponent card back by
	 * drawCardsRow and drawCardsColumn.
	 */
	Bitmap cardBackBitmap;
	Bitmap chuButtonBitmap;
	Bitmap chuButtonPressedBitmap;
	Bitmap backButtonBitmap;
	Bitmap backButtonPressedBitmap;
	Bitmap kouButtonBitmap;
	Bitmap kouButtonPressedBitmap;
	/**
	 * Scaled to a smallCardWidth square and drawn on the played anchor of the seat
	 * GetCurBitPeopleIndex returns, in states 17 and 19.
	 */
	Bitmap turnMarkBitmap;
	Bitmap backgroundBitmap;
	/**
	 * Left x of the first upper-row card, stored by drawCenterInfo on every frame, like lowerRowX
	 * and lowerRowY below.
	 */
	int upperRowX;
	int touchOffsetX = 0;
	/**
	 * Top of the upper hand row, bottomY minus 1.7 card heights; layout sets it and drawCenterInfo
	 * recomputes it the same way each frame, and the action buttons, light buttons, score text and
	 * light text are all placed relative to it.
	 */
	int handBaseY;
	int upperRowSpacing;
	int lowerRowX;
	int lowerRowY;
	int lowerRowSpacing;
	/**
	 * Cards in the upper hand row, set by computeCardSplit; 0 means the whole hand sits in the
	 * lower row. The lower row begins at cardValues index upperRowCount.
	 */
	int upperRowCount;
	int lowerRowCount;
	/**
	 * Pixels a selected hand card is drawn above its row; layout fixes it at 15 whatever the
	 * screen size.
	 */
	int selectedCardLift;
	public int panelTopY;
	public int leftEdge;
	public int rightEdge;
	public int bottomY;
	/**
	 * These hold the right and bottom bounds passed to layout, so they equal the view size only
	 * when left and top are 0; handleTouch divides touch points by them.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Face size: width is 10/125 of the view width and height 10/52 of the view height, so a 1280
	 * by 720 view gives 102 by 138 pixels.
	 */
	public int cardWidth;
	public int cardHeight;
	/**
	 * Three quarters of cardHeight (103 at 720 high); used as the card-back height and as a
	 * vertical offset under the top edge.
	 */
	public int cardLabelOffset;
	/**
	 * Three quarters of cardWidth (76 at 1280 wide); width of card backs, the turn mark and the
	 * side columns.
	 */
	public int smallCardWidth;
	/**
	 * Added by drawLightCards as a gap below the top seat's played anchor.
	 */
	final int margin = 20;
	final byte emptyValue = 0;
	final int baseWidth = 104;
	final int baseHeight = 145;
	/**
	 * cardWidth is divided by this to get the step between overlapping cards in the bottom-card
	 * row and the trick rows; 2 leaves half of each card showing.
	 */
	public int overlapDivisor = 2;
	/**
	 * Pressed slot: -1 is none, 0..5 are the six light buttons, 6 is primaryButtonPos, 7 is
	 * secondaryButtonPos and 8 is kouButtonPos. drawTable and drawLightButtons show the alternate
	 * image for the slot held here.
	 */
	int hoverIndex = -1;
	/**
	 * Turned into a translucent gray fill inside drawHighlightedCardRow before each use.
	 */
	public Paint selectionPaint;
	/**
	 * Shared by drawScore, drawDealerInfo and drawLightInfo; drawLightInfo sets no text size, so
	 * it draws with whatever size the previous caller left, which in drawTable's order is
	 * drawScore's cardHeight / 4.
	 */
	public Paint infoPaint;
	/**
	 * Stroke style outlines the score text drawn by drawCenterInfo.
	 */
	public Paint barPaint;

	public PokerTableRenderer() {
		selectionPaint = new Paint();
		infoPaint = new Paint();
		barPaint = new Paint();
		barPaint.setColor(Color.WHITE);
		// 设置是否抗锯齿
		barPaint.setAntiAlias(true);
		// 设置绘制的填充样式为空心
		barPaint.setStyle(Paint.Style.STROKE);
		// 设置填充线宽
		barPaint.setStrokeWidth(1);
		// 设置字体是否加粗
		barPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// drawCenterInfo replaces this size with cardHeight / 4 before drawing.
		barPaint.setTextSize(30);
	}

	/**
	 * Own hand as byte card codes filled by GetCards; indices below upperRowCount form the upper
	 * row and the rest the lower row, and selectedIndices point into this array.
	 */
	byte[] cardValues = new byte[36];
	/**
	 * Card counts per group, filled together with cardValues; computeCardSplit adds the first four
	 * in order, so a row split can only fall between whole groups.
	 */
	int[] cardCountsByGroup = new int[5];
	/**
	 * Filled by GetDiCards; drawTable shows its first 8 entries in states 13 and 19.
	 */
	byte[] bottomCardBytes = new byte[10];
	/**
	 * Scratch buffer refilled by each GetChuCards or GetBakChuCards call, so each trick row is
	 * drawn before the next fetch overwrites it.
	 */
	byte[] playedCardBytes = new byte[25];
	/**
	 * Face images indexed by the result of GetImgIndex. Each loader fills 0x00 to 0x33 in runs of
	 * four that share the number in the file name, then 0x34 and 0x35.
	 */
	Bitmap[] cardImages = new Bitmap[54];
	/**
	 * One per seat, picked by GetZhuangIndex and scaled to a cardHeight square.
	 */
	Bitmap[] dealerIconImages = new Bitmap[4];
	/**
	 * Picked by GetLightHuaIndex and scaled to two thirds of the light button size.
	 */
	Bitmap[] lightHuaImages = new Bitmap[6];
	/**
	 * Three images per light button: normal when IsPeople0CanLight allows it, pressed when
	 * hoverIndex matches, disabled otherwise.
	 */
	Bitmap[] lightButtonImages = new Bitmap[6];
	Bitmap[] lightButtonPressedImages = new Bitmap[6];
	Bitmap[] lightButtonDisabledImages = new Bitmap[6];
	/**
	 * Top-left point per seat where drawLightCard draws the lit card; drawLightInfo's labels make
	 * seat 1 right, 2 top, 3 left and 0 bottom.
	 */
	public Point[] playerCardAnchors = new Point[4];
	/**
	 * Per-seat centre x and top y of a trick row; drawTable subtracts half the row's spread from
	 * x.
	 */
	public Point[] playedCardAnchors = new Point[4];
	/**
	 * Left action button; primaryButtonPos is placed directly to its right with a 2 px gap.
	 */
	public Point secondaryButtonPos;
	public Point buttonSize;
	public Point primaryButtonPos;
	public Point kouButtonPos;
	public Point[] lightButtonAnchors;
	public Point lightButtonSize;
	/**
	 * Hand indices of raised cards; toggleOwnCard keeps each index at most once. The 32 is only
	 * the starting capacity.
	 */
	ArrayList<Integer> selectedIndices;
	/**
	 * copySelectedCards writes one byte per selected index here, so it needs at most 25
	 * selections.
	 */
	byte[] selectedCardBytes;
	int selectedCardCount;

	{
		// Instance initializer runs before the constructor body and creates every Point so layout
		// can assign coordinates directly.
		lightButtonAnchors = new Point[6];
		for (int i = 0; i < 4; i++) {
			playerCardAnchors[i] = new Point();
			playedCardAnchors[i] = new Point();
		}
		secondaryButtonPos = new Point();
		buttonSize = new Point();
		primaryButtonPos = new Point();
		kouButtonPos = new Point();
		lightButtonSize = new Point();
		for (int i = 0; i < 6; i++) {
			lightButtonAnchors[i] = new Point();
		}
		selectedIndices = new ArrayList<Integer>(8 * 4);
		selectedCardBytes = new byte[25];
	}

	/**
	 * drawTable calls this on every frame, so the hand and its row split always follow the game
	 * before anything is drawn.
	 */
	private void loadCardsFromUi() {
		MainUI.uiinstance.GetCards(cardValues, cardCountsByGroup);
		computeCardSplit();
	}

	// 手牌超过16张时按花色分组拆成两行, 使两行数量尽量接近
	private void computeCardSplit() {
		int totalCards = MainUI.uiinstance.GetCardCount(0);
		// Fewer than 16 cards stay in a single row. With upperRowCount at 0, drawCenterInfo
		// skips the handBaseY row and draws every card at bottomY - cardHeight.
		if (totalCards < 16) {
			upperRowCount = 0;
			lowerRowCount = totalCards - upperRowCount;
			return;
		}
		// bestCount starts at 0, meaning an empty upper row, and each running group total replaces
		// it when it leaves the two rows closer in size. With 25 cards in groups 7, 6, 8, 4 the
		// totals 7, 13, 21, 25 give gaps 11, 1, 17, 25, so the upper row gets 13 cards and the
		// lower 12.
		int bestCount = 0;
		int runningTotal = 0;
		for (int i = 0; i < 4; i++) {
			runningTotal += cardCountsByGroup[i];
			// Strict less-than keeps the earlier, smaller split when two totals are equally close.
			if (Math.abs(totalCards - runningTotal * 2) < Math.abs(totalCards - bestCount * 2)) {
				bestCount = runningTotal;
			}
		}
		upperRowCount = bestCount;
		lowerRowCount = totalCards - upperRowCount;
	}

	/**
	 * Loops over every seat, but drawLightCard draws only for the seat that lit.
	 */
	void drawLightCards(Canvas canvas) {
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				// Seat 2's anchor is recomputed here on each call, overwriting the value layout
				// gave it, to sit a quarter card plus margin below the top played anchor.
				playerCardAnchors[i].y = playedCardAnchors[2].y + cardHeight / 4 + margin;
			}
			Point p = playerCardAnchors[i];
			drawLightCard(canvas, i, p.x, p.y);
		}
	}

	/**
	 * Disabled images replace the button when IsPeople0CanLight refuses it, even if hoverIndex
	 * points at it.
	 */
	void drawLightButtons(Canvas canvas) {
		for (int i = 0; i < 6; i++) {
			if (MainUI.uiinstance.IsPeople0CanLight(i)) {
				if (hoverIndex == i) {
					canvas.drawBitmap(lightButtonPressedImages[i], lightButtonAnchors[i].x, lightButtonAnchors[i].y, null);
				} else {
					canvas.drawBitmap(lightButtonImages[i], lightButtonAnchors[i].x, lightButtonAnchors[i].y, null);
				}
			} else {
				canvas.drawBitmap(lightButtonDisabledImages[i], lightButtonAnchors[i].x, lightButtonAnchors[i].y, null);
			}
		}
	}

	/**
	 * Draws one card back per card GetCardCount reports for the seat, stepping xoffset each time;
	 * a count of zero draws nothing.
	 */
	void drawCardsRow(Canvas canvas, int peoplenumber, int x, int y, int xoffset) {
		int icard = MainUI.uiinstance.GetCardCount(peoplenumber);
		int px = x;
		for (int i = 0; i < icard; i++) {
			drawCardBack(canvas, px, y);
			px = px + xoffset;
		}
	}

	/**
	 * Draws nothing until a dealer seat in 0..3 exists.
	 */
	void drawScore(Canvas canvas) {
		int dealerIndex = MainUI.uiinstance.GetZhuangIndex();
		if ((dealerIndex < 0) || (dealerIndex > 3)) {
			return;
		}

		infoPaint.setTextSize(22);
		infoPaint.setColor(Color.WHITE);
		// Text starts smallCardWidth plus one card height left of rightEdge, a third of
		// smallCardWidth right of the dealer icon's column.
		int upx = rightEdge - smallCardWidth - cardHeight;
		// Baseline two thirds of a card-back height above handBaseY, the same height drawLightInfo
		// uses on the left.
		int upy = handBaseY - cardLabelOffset * 2 / 3;
		String textk = "得分:" + MainUI.uiinstance.GetScore();
		int textheight = cardHeight / 4;
		infoPaint.setTextSize(textheight);
		infoPaint.setColor(Color.WHITE);
		infoPaint.setFakeBoldText(true);
		canvas.drawText(textk, upx, upy, infoPaint);
	}

	void drawCardsColumn(Canvas canvas, int peoplenumber, int x, int y, int yoffset) {
		int icard = MainUI.uiinstance.GetCardCount(peoplenumber);
		int py = y;
		for (int i = 0; i < icard; i++) {
			drawCardBack(canvas, x, py);
			py = py + yoffset;
		}
	}

	/**
	 * Draws the dealer seat's icon as a cardHeight square at panelTopY * 2, then overlays two rank
	 * texts around its centre.
	 */
	void drawDealerInfo(Canvas canvas) {
		int upx = 0, upy = 0;

		int textheight = cardHeight / 4;
		upx = rightEdge - smallCardWidth * 4 / 3 - cardHeight;
		upy = panelTopY * 2;

		int dealerIndex = MainUI.uiinstance.GetZhuangIndex();
		if ((dealerIndex < 0) || (dealerIndex > 3)) {
			return;
		}
		canvas.drawBitmap(dealerIconImages[dealerIndex], upx, upy, null);

		int midx = cardHeight / 2;
		midx = upx + midx;
		int midy = cardHeight / 2;
		midy = upy + midy;

		String g1 = rankToText(MainUI.uiinstance.GetUpNum0());
		String g2 = rankToText(MainUI.uiinstance.GetUpNum1());
		infoPaint.setTextSize(textheight);
		infoPaint.setColor(Color.BLACK);
		infoPaint.setFakeBoldText(true);
		Rect r = new Rect();
		infoPaint.getTextBounds(g2, 0, g2.length(), r);
		// d1 is the centre minus the text width, so the left copy ends at the centre before both
		// copies move 0.9 text heights further out, one left and one right.
		int d1 = midx - (r.right - r.left + 1);
		int d2 = midx;
		// Adding half the text box height to midy puts the text roughly centred vertically on the
		// icon's middle.
		canvas.drawText(g2, d1 - textheight * 9 / 10, (r.bottom - r.top) / 2 + midy, infoPaint);
		canvas.drawText(g2, d2 + textheight * 9 / 10, (r.bottom - r.top) / 2 + midy, infoPaint);

		infoPaint.getTextBounds(g1, 0, g1.length(), r);
		// GetUpNum0's text is centred horizontally and drawn once below and once above the middle.
		d1 = midx - (r.right - r.left + 1) / 2;
		canvas.drawText(g1, d1, midy + (r.bottom - r.top) + textheight * 2 / 3, infoPaint);

		canvas.drawText(g1, d1, midy - (r.bottom - r.top), infoPaint);
	}

	/**
	 * Draws nothing until a seat in 0..3 has lit; otherwise writes a label with that seat's side
	 * and shows the lit group icon above it.
	 */
	void drawLightInfo(Canvas canvas) {
		int huaIndex = MainUI.uiinstance.GetLightPeopleIndex();
		if ((huaIndex < 0) || (huaIndex > 3)) {
			return;
		}

		int upx = leftEdge + smallCardWidth + 5;
		int upy = handBaseY - cardLabelOffset * 2 / 3;
		String textk = "亮主:";
		switch (huaIndex) {
		case 1:
			textk = textk + "右";
			break;
		case 2:
			textk = textk + "上";
			break;
		case 3:
			textk = textk + "左";
			break;
		default:
			textk = textk + "下";
			break;
		}

		infoPaint.setColor(Color.WHITE);
		infoPaint.setFakeBoldText(true);
		canvas.drawText(textk, upx, upy, infoPaint);

		// The icon sits one light button height above the text baseline.
		upy -= lightButtonSize.y;

		huaIndex = MainUI.uiinstance.GetLightHuaIndex();
		// GetLightHuaIndex is used directly as an index into the six images, so it must be 0..5.
		canvas.drawBitmap(lightHuaImages[huaIndex], upx, upy, null);
		// A doubled light draws a second icon half a button to the right, overlapping the first.
		if (MainUI.uiinstance.IsLightDouble()) {
			upx += lightButtonSize.x / 2;
			canvas.drawBitmap(lightHuaImages[huaIndex], upx, upy, null);
		}
	}

	/**
	 * Press handler: records which button is held in hoverIndex and redraws; the actions
	 * themselves run in handleTouchRelease.
	 */
	void handleTouch(float touchX, float touchY) {

		// Fractions of the view size keep the start hotspot in the same place on every screen
		// size.
		float testx = touchX / screenWidth;
		float testy = touchY / screenHeight;

		if (MainUI.uiinstance.Lemon.backgroundIndex == -1) {

			// The hotspot covers 40 to 59 percent of the width and 80 to 97 percent of the height,
			// so x 512 to 755 and y 576 to 698 on 1280 by 720.
			if (testx > 0.4 && testx < 0.59 && testy > 0.8 && testy < 0.97) {
				MainUI.isbeginclick = true;
				MainUI.uiinstance.Lemon.beginGame();
				// loadAssets runs after beginGame, so it reads whatever backgroundIndex and
				// cardViewIndex that call leaves.
				MainUI.uiinstance.m_panelView.model.loadAssets();
				MainUI.uiinstance.m_btnNew.setVisibility(View.GONE);
				MainUI.uiinstance.m_panelView.advanceState();
				MainUI.uiinstance.Lemon.playSound(1);
				MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
				MainUI.uiinstance.adclick = false;
			} else {
				// A press outside the hotspot clears isbeginclick, which drawTable requires before
				// drawing the table.
				MainUI.isbeginclick = false;
			}
		} else {
			int state = MainUI.uiinstance.GetState();
			// States 0x0b and 0x0c are 11 and 12, where drawTable shows the light buttons; the 5
			// px gaps keep the strict rectangle tests from matching two buttons at once.
			if (state == 0x0b || state == 0x0c) {
				for (int i = 0; i < 6; i++) {
					if (touchX > lightButtonAnchors[i].x && touchX < lightButtonAnchors[i].x + lightButtonSize.x
							&& touchY > lightButtonAnchors[i].y && touchY < lightButtonAnchors[i].y + lightButtonSize.y) {
						hoverIndex = i;
						MainUI.uiinstance.m_panelView.invalidate();
					}
				}
			} else if (state == 0x10) {
				if (touchX > kouButtonPos.x && touchX < kouButtonPos.x + buttonSize.x && touchY > kouButtonPos.y
						&& touchY < kouButtonPos.y + buttonSize.y) {
					hoverIndex = 8;
					MainUI.uiinstance.m_panelView.invalidate();
				}
				// Card picking is delegated to the panel view; when it takes the touch, the view
				// is redrawn and the handler ends.
				if (MainUI.uiinstance.m_panelView.selectCardAt(touchX, touchY)) {
					MainUI.uiinstance.m_panelView.invalidate();
					return;
				}

			} else if (state == 0x11) {

				if (touchX > primaryButtonPos.x && touchX < primaryButtonPos.x + buttonSize.x
						&& touchY > primaryButtonPos.y && touchY < primaryButtonPos.y + buttonSize.y) {
					hoverIndex = 6;
					MainUI.uiinstance.m_panelView.invalidate();
				}

				if (touchX > secondaryButtonPos.x && touchX < secondaryButtonPos.x + buttonSize.x
						&& touchY > secondaryButtonPos.y && touchY < secondaryButtonPos.y + buttonSize.y) {
					hoverIndex = 7;
					MainUI.uiinstance.m_panelView.invalidate();
				}

				if (MainUI.uiinstance.m_panelView.selectCardAt(touchX, touchY)) {
					MainUI.uiinstance.m_panelView.invalidate();
					return;
				}
			}
		}
	}

	/**
	 * Returns true only on the start screen; every table path returns false.
	 */
	boolean handleTouchRelease(float x, float y) {
		if (MainUI.uiinstance.Lemon.backgroundIndex == -1) {
			return true;
		}
		// Clearing the held slot first makes the next redraw show normal images even when the
		// finger lifts outside the button.
		hoverIndex = -1;
		// Cards the finger swept over are collected by the panel view; when allSelectable holds,
		// each one toggles in this selection, otherwise each is passed to addSelectedCard, and the
		// sweep list is then emptied.
		if (MainUI.uiinstance.m_panelView.selectedIndices.size() > 0) {
			if (MainUI.uiinstance.m_panelView.allSelectable()) {
				for (Integer n : MainUI.uiinstance.m_panelView.selectedIndices) {
					toggleOwnCard(n);
				}
			} else {
				for (Integer n : MainUI.uiinstance.m_panelView.selectedIndices) {
					MainUI.uiinstance.m_panelView.addSelectedCard(n);
				}
			}
			MainUI.uiinstance.m_panelView.selectedIndices.clear();
			MainUI.uiinstance.m_panelView.invalidate();
		}
		int state = MainUI.uiinstance.GetState();
		// Releasing inside light button i lights with that button and ends the handler.
		if (state == 0x0b || state == 0x0c) {
			for (int i = 0; i < 6; i++) {
				if (x > lightButtonAnchors[i].x && x < lightButtonAnchors[i].x + lightButtonSize.x && y > lightButtonAnchors[i].y
						&& y < lightButtonAnchors[i].y + lightButtonSize.y) {
					MainUI.uiinstance.Lemon.playSound(3);
					MainUI.uiinstance.UserLight(i);
					MainUI.uiinstance.m_panelView.invalidate();
					return false;
				}
			}
		} else if (state == 0x10) {
			// Releasing on the kou button plays the selected cards.
			if (x > kouButtonPos.x && x < kouButtonPos.x + buttonSize.x && y > kouButtonPos.y
					&& y < kouButtonPos.y + buttonSize.y) {
				MainUI.uiinstance.Lemon.playSound(3);
				MainUI.uiinstance.m_panelView.playSelected();
				return false;
			}
		} else if (state == 0x11 && MainUI.uiinstance.IsWaiting()) {
			// handMode 决定两个按钮的左右位置
			if (x > primaryButtonPos.x && x < primaryButtonPos.x + buttonSize.x && y > primaryButtonPos.y
					&& y < primaryButtonPos.y + buttonSize.y) {
				// With handMode true, primary submits the selection and secondary switches to
				// state 0x14 to show the previous trick. With it false the roles are reversed.
				// Drawing for state 17 puts the chu and back images in the matching places.
				if (MainUI.uiinstance.Lemon.handMode) {
					MainUI.uiinstance.Lemon.playSound(3);
					MainUI.uiinstance.m_panelView.playSelected();
					return false;
				}
				if (!MainUI.uiinstance.Lemon.handMode) {
					MainUI.uiinstance.Lemon.playSound(3);
					// 0x14 is 20, the drawTable case that draws rows from GetBakChuCards, and
					// scheduleReset is asked to end it later.
					MainUI.uiinstance.SetState(0x14);
					MainUI.uiinstance.m_panelView.invalidate();
					MainUI.uiinstance.m_panelView.scheduleReset();
					return false;
				}
			}
			if (x > secondaryButtonPos.x && x < secondaryButtonPos.x + buttonSize.x && y > secondaryButtonPos.y
					&& y < secondaryButtonPos.y + buttonSize.y) {
				if (MainUI.uiinstance.Lemon.handMode) {
					MainUI.uiinstance.Lemon.playSound(3);
					MainUI.uiinstance.SetState(0x14);
					MainUI.uiinstance.m_panelView.invalidate();
					MainUI.uiinstance.m_panelView.scheduleReset();
					return false;
				}
				if (!MainUI.uiinstance.Lemon.handMode) {
					MainUI.uiinstance.Lemon.playSound(3);
					MainUI.uiinstance.m_panelView.playSelected();
					return false;
				}
			}
		}
		// Presses outside every button, and states without buttons, fall through here.
		return false;
	}

	/**
	 * Copies codes in selection order, not hand order, and stores the count in selectedCardCount.
	 */
	void copySelectedCards() {
		selectedCardCount = selectedIndices.size();
		for (int i = 0; i < selectedCardCount; i++) {
			int pos = selectedIndices.get(i);
			selectedCardBytes[i] = cardValues[pos];
		}
	}

	/**
	 * Replaces the selection with the hint indices GetTiShiIndex returns; the 32-slot buffer
	 * limits that count to 32.
	 */
	void loadHintIndices() {
		int[] indices = new int[32];
		int count = MainUI.uiinstance.GetTiShiIndex(indices);
		selectedIndices.clear();
		for (int i = 0; i < count; i++) {
			selectedIndices.add(indices[i]);
		}
	}

	/**
	 * Derives all sizes and anchors from the view bounds. With 0, 0, 1280, 720: sqsize 8, leftEdge
	 * 24, panelTopY 12, rightEdge 1256, bottomY 712, card 102 by 138, cardLabelOffset 103,
	 * smallCardWidth 76, handBaseY 477.
	 */
	void layout(int left, int top, int right, int bottom) {
		screenWidth = right;
		screenHeight = bottom;
		// sqsize comes from the width only and sets both the horizontal and the vertical margins.
		int sqsize = (right - left) / 160;
		leftEdge = left + 3 * sqsize;
		panelTopY = top + 3 * sqsize / 2;
		rightEdge = right - 3 * sqsize;
		bottomY = bottom - sqsize;
		cardWidth = ((right - left) * 10) / 125;
		cardHeight = ((bottom - top) * 10) / 52;
		selectedCardLift = 15;
		cardLabelOffset = (cardHeight * 3) / 4;
		smallCardWidth = (cardWidth * 3) / 4;
		handBaseY = (int) ((bottomY - cardHeight * 1.7));

		// Centre x values here are half the span between the edges without adding leftEdge; this
		// gives 578 for seat 0 on 1280 wide.
		playerCardAnchors[0].x = (rightEdge - leftEdge - smallCardWidth) / 2;
		playerCardAnchors[0].y = handBaseY - cardHeight - 5;
		playerCardAnchors[1].x = rightEdge - 4 * smallCardWidth;
		// Seat 1 sits 4 small widths left of rightEdge (952) and halfway down the space above
		// handBaseY (y 175); seat 3 mirrors it at x 105.
		playerCardAnchors[1].y = (handBaseY - panelTopY - cardHeight) / 2 + panelTopY;

		playerCardAnchors[2].x = playerCardAnchors[0].x;
		// Seat 2 sits one card-back height plus 5 below panelTopY, y 120 on 720 high.
		playerCardAnchors[2].y = panelTopY + cardLabelOffset + 5;

		playerCardAnchors[3].x = leftEdge + smallCardWidth + 5;
		playerCardAnchors[3].y = playerCardAnchors[1].y;

		playedCardAnchors[0].x = (rightEdge - leftEdge) / 2;
		playedCardAnchors[0].y = playerCardAnchors[0].y;

		playedCardAnchors[2].x = playedCardAnchors[0].x;
		playedCardAnchors[2].y = playerCardAnchors[2].y;

		// temp is half the span left after removing both side columns, 540 at 1280 wide, so the
		// side trick rows sit a quarter of that inside the columns: x 910 on the right and 370 on
		// the left, both a quarter card lower than the seat anchors.
		int temp = rightEdge - leftEdge - 2 * smallCardWidth;
		temp /= 2;
		playedCardAnchors[1].x = rightEdge - smallCardWidth - temp / 2;
		playedCardAnchors[1].y = playerCardAnchors[1].y + cardHeight / 4;

		playedCardAnchors[3].x = leftEdge + smallCardWidth + temp / 2;
		playedCardAnchors[3].y = playerCardAnchors[3].y + cardHeight / 4;

		// Action buttons are 10/70 of the width wide and half that high: 182 by 91 at 1280 wide.
		int bottomButtonWidth = (right - left) * 10 / 70;
		int bottomButtonHeight = bottomButtonWidth / 2;
		buttonSize.x = bottomButtonWidth;
		buttonSize.y = bottomButtonHeight;

		// The secondary button starts one button width left of the centre (x 434) and the primary
		// follows at 618; both tops are 10 px above the button bottom, which sits at handBaseY,
		// giving y 376.
		secondaryButtonPos.x = (rightEdge - leftEdge) / 2 - bottomButtonWidth * 2 / 2;
		secondaryButtonPos.y = handBaseY - bottomButtonHeight - 10;
		primaryButtonPos.x = secondaryButtonPos.x + buttonSize.x + 2;
		primaryButtonPos.y = secondaryButtonPos.y;

		// The kou button is centred alone on the same centre, x 525.
		kouButtonPos.x = (rightEdge - leftEdge) / 2 - buttonSize.x / 2;
		kouButtonPos.y = secondaryButtonPos.y;

		// Light buttons are square, 11/10 of the action button height: 100 px at 1280 wide.
		lightButtonSize.x = (bottomButtonHeight * 11) / 10;
		lightButtonSize.y = lightButtonSize.x;

		// The six 100 px light buttons with 5 px gaps are centred on (rightEdge - leftEdge) / 2. At
		// 1280 wide they start at x 301 and step 105. They share y with the action buttons, which
		// are drawn in other states.
		int ox = (rightEdge - leftEdge) / 2 - (lightButtonSize.x + 5) * 6 / 2;
		for (int i = 0; i < 6; i++) {
			lightButtonAnchors[i].x = (lightButtonSize.x + 5) * i + ox;
			lightButtonAnchors[i].y = handBaseY - buttonSize.y - 10;
		}

		// These final assignments place seat 0's lit card 2 px above the light buttons (y 236) and
		// seat 0's trick row 5 px above the upper hand row (y 334).
		playerCardAnchors[0].y = lightButtonAnchors[0].y - cardHeight - 2;
		playedCardAnchors[0].y = handBaseY - cardHeight - 5;

	}

	/**
	 * mkdir creates only the last directory level. A flush error is printed; close flushes again and
	 * its error is thrown.
	 * PNG ignores the quality value 100.
	 */
	public void saveBitmap(String n, Bitmap mBitmap) throws IOException {
		File filchar = new File(downloadDirectory);
		if (!filchar.exists()) {
			filchar.mkdir();
		}
		String filename = downloadDirectory + n + ".png";
		File path = new File(filename);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		try {
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bos.close();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Replaces each loaded bitmap with one scaled to the sizes layout computed; both layout and
	 * one of the image loaders must have run first.
	 */
	public void scaleBitmaps() {
		cardBackBitmap = Bitmap.createScaledBitmap(cardBackBitmap, smallCardWidth, cardLabelOffset, true);
		chuButtonBitmap = Bitmap.createScaledBitmap(chuButtonBitmap, buttonSize.x, buttonSize.y, true);
		chuButtonPressedBitmap = Bitmap.createScaledBitmap(chuButtonPressedBitmap, buttonSize.x, buttonSize.y,
				true);
		backButtonBitmap = Bitmap.createScaledBitmap(backButtonBitmap, buttonSize.x, buttonSize.y, true);
		kouButtonBitmap = Bitmap.createScaledBitmap(kouButtonBitmap, buttonSize.x, buttonSize.y, true);
		backButtonPressedBitmap = Bitmap.createScaledBitmap(backButtonPressedBitmap, buttonSize.x, buttonSize.y,
				true);
		kouButtonPressedBitmap = Bitmap.createScaledBitmap(kouButtonPressedBitmap, buttonSize.x, buttonSize.y,
				true);
		turnMarkBitmap = Bitmap.createScaledBitmap(turnMarkBitmap, smallCardWidth, smallCardWidth, true);
		for (int i = 0; i < 4; i++) {
			dealerIconImages[i] = Bitmap.createScaledBitmap(dealerIconImages[i], cardHeight, cardHeight, true);
		}
		for (int i = 0; i < 6; i++) {
			lightHuaImages[i] = Bitmap.createScaledBitmap(lightHuaImages[i], lightButtonSize.x * 2 / 3,
					lightButtonSize.y * 2 / 3, true);
			lightButtonImages[i] = Bitmap.createScaledBitmap(lightButtonImages[i], lightButtonSize.x, lightButtonSize.y,
					true);
			lightButtonPressedImages[i] = Bitmap.createScaledBitmap(lightButtonPressedImages[i], lightButtonSize.x,
					lightButtonSize.y, true);
			lightButtonDisabledImages[i] = Bitmap.createScaledBitmap(lightButtonDisabledImages[i], lightButtonSize.x,
					lightButtonSize.y, true);
		}

		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);
	}

	/**
	 * 0x36 is 54, so every face image is resized to the full card size.
	 */
	public void scaleCardImages() {
		for (int i = 0; i < 0x36; i++) {
			cardImages[i] = Bitmap.createScaledBitmap(cardImages[i], cardWidth, cardHeight, true);
		}
	}

	/**
	 * Indices outside the current hand count are ignored; otherwise the first matching entry is
	 * removed, or the index is appended when none matches.
	 */
	void toggleOwnCard(int cardIndex) {

		int ownCardCount = MainUI.uiinstance.GetCardCount(0);
		if (cardIndex >= 0 && cardIndex < ownCardCount) {
			boolean found = false;
			for (int i = 0; i < selectedIndices.size(); i++) {
				if (selectedIndices.get(i) == cardIndex) {
					selectedIndices.remove(i);
					found = true;
					break;
				}
			}
			if (!found) {
				selectedIndices.add(cardIndex);
			}
		}
	}

	/**
	 * The upper bound is 33 in state 0x10 and 28 in other states; unlike toggleOwnCard, the scan
	 * runs through the whole list without stopping at the first match.
	 */
	void toggleSelectableCard(int touchCurrentX) {
		int maxIndex = MainUI.uiinstance.GetState() == 0x10 ? 33 : 28;
		if ((touchCurrentX >= 0) && (touchCurrentX < maxIndex)) {
			boolean found = false;
			for (int i = 0; i < selectedIndices.size(); i++) {
				if (selectedIndices.get(i) == touchCurrentX) {
					selectedIndices.remove(i);
					found = true;
				}
			}
			if (!found) {
				selectedIndices.add(touchCurrentX);
			}
		}
	}

	// recycle assets
	public void recycleBitmaps() {
		backgroundBitmap = null;
		for (int i = 0; i < 54; i++) {
			cardImages[i] = null;
		}
		cardBackBitmap = null;
		chuButtonBitmap = null;
		chuButtonPressedBitmap = null;
		backButtonBitmap = null;
		kouButtonBitmap = null;
		backButtonPressedBitmap = null;
		kouButtonPressedBitmap = null;
		turnMarkBitmap = null;
		for (int i = 0; i < 4; i++) {
			dealerIconImages[i] = null;
		}
		for (int i = 0; i < 6; i++) {
			lightHuaImages[i] = null;
			lightButtonImages[i] = null;
			lightButtonPressedImages[i] = null;
			lightButtonDisabledImages[i] = null;
		}
	}

	/**
	 * Built once when the class loads, from the external storage root plus a folder name ending in
	 * a slash.
	 */
	private static final String downloadDirectory = Environment.getExternalStorageDirectory() + "/download_test/";

	void clearSelection() {
		selectedIndices.clear();
	}

	/**
	 * Reads the whole asset into a byte array sized by available(), then passes the array and the
	 * read length to GetPaiBytes before BitmapFactory decodes that same array, so any change that
	 * call makes to the bytes is what gets decoded.
	 */
	Bitmap loadBitmap(String assetPath) {
		AssetManager am = MainUI.uiinstance.getAssets();
		try {
			InputStream open = am.open(assetPath);
			int available = open.available();
			byte[] bytes = new byte[available];
			int len = open.read(bytes, 0, available);
			open.close();
			MainUI.uiinstance.GetPaiBytes(bytes, len);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			return BitmapFactory.decodeStream(bais);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps 11 to 14 to J, Q, K and A; values below 11 print as decimal, so 10 gives "10", and
	 * anything above 14 gives "2".
	 */
	String rankToText(int rank) {
		String rankText;
		switch (rank) {
		case 0x0b:
			rankText = "J";
			break;
		case 0x0c:
			rankText = "Q";
			break;
		case 0x0d:
			rankText = "K";
			break;
		case 0x0e:
			rankText = "A";
			break;
		default:
			if (rank < 11) {
				rankText = Integer.toString(rank);
			} else {
				rankText = "2";
			}
			break;
		}
		return rankText;
	}

	/**
	 * Loads the "_2" button and icon set used when cardViewIndex is 1; it fills the same fields as
	 * loadButtonImages and shares the hua icons.
	 */
	public void loadAltButtonImages() {
		cardBackBitmap = loadBitmap("cardback.dmt");
		chuButtonBitmap = loadBitmap("btnchu_2.dmt");
		chuButtonPressedBitmap = loadBitmap("btnchu_d_2.dmt");
		backButtonBitmap = loadBitmap("btnback_2.dmt");
		backButtonPressedBitmap = loadBitmap("btnback_d_2.dmt");
		kouButtonBitmap = loadBitmap("btnkou_2.dmt");
		kouButtonPressedBitmap = loadBitmap("btnkou_d_2.dmt");
		turnMarkBitmap = loadBitmap("ddd.dmt");
		dealerIconImages[0] = loadBitmap("up0_2.dmt");
		dealerIconImages[1] = loadBitmap("up1_2.dmt");
		dealerIconImages[2] = loadBitmap("up2_2.dmt");
		dealerIconImages[3] = loadBitmap("up3_2.dmt");
		lightHuaImages[0] = loadBitmap("hua0.dmt");
		lightHuaImages[1] = loadBitmap("hua1.dmt");
		lightHuaImages[2] = loadBitmap("hua2.dmt");
		lightHuaImages[3] = loadBitmap("hua3.dmt");
		lightHuaImages[4] = loadBitmap("hua4.dmt");
		lightHuaImages[5] = loadBitmap("hua5.dmt");
		lightButtonImages[0] = loadBitmap("anhtxz_2.dmt");
		lightButtonImages[1] = loadBitmap("anrtxz_2.dmt");
		lightButtonImages[2] = loadBitmap("anmhxz_2.dmt");
		lightButtonImages[3] = loadBitmap("anfkxz_2.dmt");
		lightButtonImages[4] = loadBitmap("anxwxz_2.dmt");
		lightButtonImages[5] = loadBitmap("andwxz_2.dmt");
		lightButtonPressedImages[0] = loadBitmap("anhtxz1_2.dmt");
		lightButtonPressedImages[1] = loadBitmap("anrtxz1_2.dmt");
		lightButtonPressedImages[2] = loadBitmap("anmhxz1_2.dmt");
		lightButtonPressedImages[3] = loadBitmap("anfkxz1_2.dmt");
		lightButtonPressedImages[4] = loadBitmap("anxwxz1_2.dmt");
		lightButtonPressedImages[5] = loadBitmap("andwxz1_2.dmt");
		lightButtonDisabledImages[0] = loadBitmap("anht_2.dmt");
		lightButtonDisabledImages[1] = loadBitmap("anrt_2.dmt");
		lightButtonDisabledImages[2] = loadBitmap("anmh_2.dmt");
		lightButtonDisabledImages[3] = loadBitmap("anfk_2.dmt");
		lightButtonDisabledImages[4] = loadBitmap("anxw_2.dmt");
		lightButtonDisabledImages[5] = loadBitmap("andw_2.dmt");
	}

	/**
	 * Card set for cardViewIndex 1; it uses the same index layout as the other two card loaders,
	 * and only the file names differ.
	 */
	public void loadLegacyCardImages() {
		cardImages[0x00] = loadBitmap("ht2.dmt");
		cardImages[0x01] = loadBitmap("redt2.dmt");
		cardImages[0x02] = loadBitmap("mh2.dmt");
		cardImages[0x03] = loadBitmap("fk2.dmt");
		cardImages[0x04] = loadBitmap("ht3.dmt");
		cardImages[0x05] = loadBitmap("redt3.dmt");
		cardImages[0x06] = loadBitmap("mh3.dmt");
		cardImages[0x07] = loadBitmap("fk3.dmt");
		cardImages[0x08] = loadBitmap("ht4.dmt");
		cardImages[0x09] = loadBitmap("redt4.dmt");
		cardImages[0x0a] = loadBitmap("mh4.dmt");
		cardImages[0x0b] = loadBitmap("fk4.dmt");
		cardImages[0x0c] = loadBitmap("ht5.dmt");
		cardImages[0x0d] = loadBitmap("redt5.dmt");
		cardImages[0x0e] = loadBitmap("mh5.dmt");
		cardImages[0x0f] = loadBitmap("fk5.dmt");
		cardImages[0x10] = loadBitmap("ht6.dmt");
		cardImages[0x11] = loadBitmap("redt6.dmt");
		cardImages[0x12] = loadBitmap("mh6.dmt");
		cardImages[0x13] = loadBitmap("fk6.dmt");
		cardImages[0x14] = loadBitmap("ht7.dmt");
		cardImages[0x15] = loadBitmap("redt7.dmt");
		cardImages[0x16] = loadBitmap("mh7.dmt");
		cardImages[0x17] = loadBitmap("fk7.dmt");
		cardImages[0x18] = loadBitmap("ht8.dmt");
		cardImages[0x19] = loadBitmap("redt8.dmt");
		cardImages[0x1a] = loadBitmap("mh8.dmt");
		cardImages[0x1b] = loadBitmap("fk8.dmt");
		cardImages[0x1c] = loadBitmap("ht9.dmt");
		cardImages[0x1d] = loadBitmap("redt9.dmt");
		cardImages[0x1e] = loadBitmap("mh9.dmt");
		cardImages[0x1f] = loadBitmap("fk9.dmt");
		cardImages[0x20] = loadBitmap("ht10.dmt");
		cardImages[0x21] = loadBitmap("redt10.dmt");
		cardImages[0x22] = loadBitmap("mh10.dmt");
		cardImages[0x23] = loadBitmap("fk10.dmt");
		cardImages[0x24] = loadBitmap("ht11.dmt");
		cardImages[0x25] = loadBitmap("redt11.dmt");
		cardImages[0x26] = loadBitmap("mh11.dmt");
		cardImages[0x27] = loadBitmap("fk11.dmt");
		cardImages[0x28] = loadBitmap("ht12.dmt");
		cardImages[0x29] = loadBitmap("redt12.dmt");
		cardImages[0x2a] = loadBitmap("mh12.dmt");
		cardImages[0x2b] = loadBitmap("fk12.dmt");
		cardImages[0x2c] = loadBitmap("ht13.dmt");
		cardImages[0x2d] = loadBitmap("redt13.dmt");
		cardImages[0x2e] = loadBitmap("mh13.dmt");
		cardImages[0x2f] = loadBitmap("fk13.dmt");
		cardImages[0x30] = loadBitmap("ht1.dmt");
		cardImages[0x31] = loadBitmap("redt1.dmt");
		cardImages[0x32] = loadBitmap("mh1.dmt");
		cardImages[0x33] = loadBitmap("fk1.dmt");
		cardImages[0x34] = loadBitmap("j1.dmt");
		cardImages[0x35] = loadBitmap("j2.dmt");

	}

	/**
	 * backgroundIndex -1 decodes three drawable resources for the start screen, 1 to 6 load the
	 * matching numbered asset, and any other value loads b0.
	 */
	public void loadBackgroundAndIcons() {
		switch (MainUI.uiinstance.Lemon.backgroundIndex) {
		case -1:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.skbg);
			hintBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.shiling);
			progressBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.jindu);
			break;
		case 1:
			backgroundBitmap = loadBitmap("b1.dmt");
			break;
		case 2:
			backgroundBitmap = loadBitmap("b2.dmt");
			break;
		case 3:
			backgroundBitmap = loadBitmap("b3.dmt");
			break;
		case 4:
			backgroundBitmap = loadBitmap("b4.dmt");
			break;
		case 5:
			backgroundBitmap = loadBitmap("b5.dmt");
			break;
		case 6:
			backgroundBitmap = loadBitmap("b6.dmt");
			break;
		default:
			backgroundBitmap = loadBitmap("b0.dmt");
			break;
		}
		// The background always matches the screen size, so drawTable can draw it at 0, 0.
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);

		// Both icons are two thirds of cardWidth wide and take their height from a fixed ratio;
		// with cardWidth 102 the width is 68, the hint height 68 * 1153 / 804 = 97 and the
		// progress height 68 * 182 / 168 = 73.
		hintBitmap = Bitmap.createScaledBitmap(hintBitmap, cardWidth * 2 / 3, cardWidth * 2 / 3 * 1153 / 804,
				true);
		progressBitmap = Bitmap.createScaledBitmap(progressBitmap, cardWidth * 2 / 3, cardWidth * 2 / 3 * 182 / 168,
				true);
	}

	/**
	 * Refreshes the hand, drops old image references, loads the background, then picks the card
	 * set from cardViewIndex: 0 standard, 1 the legacy cards with the alternate buttons, any other
	 * value compact. Each branch scales the card images before loading and scaling the buttons,
	 * and all of it needs layout to have run.
	 */
	public void loadAssets() {
		loadCardsFromUi();
		recycleBitmaps();
		loadBackgroundAndIcons();
		switch (MainUI.uiinstance.Lemon.cardViewIndex) {
		case 0:
			loadStandardCardImages();
			scaleCardImages();
			loadButtonImages();
			scaleBitmaps();
			break;
		case 1:
			loadLegacyCardImages();
			scaleCardImages();
			loadAltButtonImages();
			scaleBitmaps();
			break;
		default:
			loadCompactCardImages();
			scaleCardImages();
			loadButtonImages();
			scaleBitmaps();
			break;
		}
	}

	/**
	 * Default card set for cardViewIndex 0, using the same index layout as the other card loaders.
	 */
	public void loadStandardCardImages() {
		cardImages[0x00] = loadBitmap("xs2.dmt");
		cardImages[0x01] = loadBitmap("xh2.dmt");
		cardImages[0x02] = loadBitmap("xc2.dmt");
		cardImages[0x03] = loadBitmap("xd2.dmt");
		cardImages[0x04] = loadBitmap("xs3.dmt");
		cardImages[0x05] = loadBitmap("xh3.dmt");
		cardImages[0x06] = loadBitmap("xc3.dmt");
		cardImages[0x07] = loadBitmap("xd3.dmt");
		cardImages[0x08] = loadBitmap("xs4.dmt");
		cardImages[0x09] = loadBitmap("xh4.dmt");
		cardImages[0x0a] = loadBitmap("xc4.dmt");
		cardImages[0x0b] = loadBitmap("xd4.dmt");
		cardImages[0x0c] = loadBitmap("xs5.dmt");
		cardImages[0x0d] = loadBitmap("xh5.dmt");
		cardImages[0x0e] = loadBitmap("xc5.dmt");
		cardImages[0x0f] = loadBitmap("xd5.dmt");
		cardImages[0x10] = loadBitmap("xs6.dmt");
		cardImages[0x11] = loadBitmap("xh6.dmt");
		cardImages[0x12] = loadBitmap("xc6.dmt");
		cardImages[0x13] = loadBitmap("xd6.dmt");
		cardImages[0x14] = loadBitmap("xs7.dmt");
		cardImages[0x15] = loadBitmap("xh7.dmt");
		cardImages[0x16] = loadBitmap("xc7.dmt");
		cardImages[0x17] = loadBitmap("xd7.dmt");
		cardImages[0x18] = loadBitmap("xs8.dmt");
		cardImages[0x19] = loadBitmap("xh8.dmt");
		cardImages[0x1a] = loadBitmap("xc8.dmt");
		cardImages[0x1b] = loadBitmap("xd8.dmt");
		cardImages[0x1c] = loadBitmap("xs9.dmt");
		cardImages[0x1d] = loadBitmap("xh9.dmt");
		cardImages[0x1e] = loadBitmap("xc9.dmt");
		cardImages[0x1f] = loadBitmap("xd9.dmt");
		cardImages[0x20] = loadBitmap("xs10.dmt");
		cardImages[0x21] = loadBitmap("xh10.dmt");
		cardImages[0x22] = loadBitmap("xc10.dmt");
		cardImages[0x23] = loadBitmap("xd10.dmt");
		cardImages[0x24] = loadBitmap("xs11.dmt");
		cardImages[0x25] = loadBitmap("xh11.dmt");
		cardImages[0x26] = loadBitmap("xc11.dmt");
		cardImages[0x27] = loadBitmap("xd11.dmt");
		cardImages[0x28] = loadBitmap("xs12.dmt");
		cardImages[0x29] = loadBitmap("xh12.dmt");
		cardImages[0x2a] = loadBitmap("xc12.dmt");
		cardImages[0x2b] = loadBitmap("xd12.dmt");
		cardImages[0x2c] = loadBitmap("xs13.dmt");
		cardImages[0x2d] = loadBitmap("xh13.dmt");
		cardImages[0x2e] = loadBitmap("xc13.dmt");
		cardImages[0x2f] = loadBitmap("xd13.dmt");
		cardImages[0x30] = loadBitmap("xs1.dmt");
		cardImages[0x31] = loadBitmap("xh1.dmt");
		cardImages[0x32] = loadBitmap("xc1.dmt");
		cardImages[0x33] = loadBitmap("xd1.dmt");
		cardImages[0x34] = loadBitmap("j1.dmt");
		cardImages[0x35] = loadBitmap("j2.dmt");

	}

	/**
	 * Button and icon set used by cardViewIndex 0 and by the default branch of loadAssets.
	 */
	public void loadButtonImages() {
		cardBackBitmap = loadBitmap("cardback.dmt");
		chuButtonBitmap = loadBitmap("btnchu.dmt");
		chuButtonPressedBitmap = loadBitmap("btnchu_d.dmt");
		backButtonBitmap = loadBitmap("btnback.dmt");
		backButtonPressedBitmap = loadBitmap("btnback_d.dmt");
		kouButtonBitmap = loadBitmap("btnkou.dmt");
		kouButtonPressedBitmap = loadBitmap("btnkou_d.dmt");
		turnMarkBitmap = loadBitmap("ddd.dmt");
		dealerIconImages[0] = loadBitmap("up0.dmt");
		dealerIconImages[1] = loadBitmap("up1.dmt");
		dealerIconImages[2] = loadBitmap("up2.dmt");
		dealerIconImages[3] = loadBitmap("up3.dmt");
		lightHuaImages[0] = loadBitmap("hua0.dmt");
		lightHuaImages[1] = loadBitmap("hua1.dmt");
		lightHuaImages[2] = loadBitmap("hua2.dmt");
		lightHuaImages[3] = loadBitmap("hua3.dmt");
		lightHuaImages[4] = loadBitmap("hua4.dmt");
		lightHuaImages[5] = loadBitmap("hua5.dmt");
		lightButtonImages[0] = loadBitmap("anhtxz.dmt");
		lightButtonImages[1] = loadBitmap("anrtxz.dmt");
		lightButtonImages[2] = loadBitmap("anmhxz.dmt");
		lightButtonImages[3] = loadBitmap("anfkxz.dmt");
		lightButtonImages[4] = loadBitmap("anxwxz.dmt");
		lightButtonImages[5] = loadBitmap("andwxz.dmt");
		lightButtonPressedImages[0] = loadBitmap("anhtxz1.dmt");
		lightButtonPressedImages[1] = loadBitmap("anrtxz1.dmt");
		lightButtonPressedImages[2] = loadBitmap("anmhxz1.dmt");
		lightButtonPressedImages[3] = loadBitmap("anfkxz1.dmt");
		lightButtonPressedImages[4] = loadBitmap("anxwxz1.dmt");
		lightButtonPressedImages[5] = loadBitmap("andwxz1.dmt");
		lightButtonDisabledImages[0] = loadBitmap("anht.dmt");
		lightButtonDisabledImages[1] = loadBitmap("anrt.dmt");
		lightButtonDisabledImages[2] = loadBitmap("anmh.dmt");
		lightButtonDisabledImages[3] = loadBitmap("anfk.dmt");
		lightButtonDisabledImages[4] = loadBitmap("anxw.dmt");
		lightButtonDisabledImages[5] = loadBitmap("andw.dmt");
	}

	/**
	 * Card set for any cardViewIndex other than 0 and 1.
	 */
	public void loadCompactCardImages() {
		cardImages[0x00] = loadBitmap("s2s.dmt");
		cardImages[0x01] = loadBitmap("h2s.dmt");
		cardImages[0x02] = loadBitmap("c2s.dmt");
		cardImages[0x03] = loadBitmap("d2s.dmt");
		cardImages[0x04] = loadBitmap("s3s.dmt");
		cardImages[0x05] = loadBitmap("h3s.dmt");
		cardImages[0x06] = loadBitmap("c3s.dmt");
		cardImages[0x07] = loadBitmap("d3s.dmt");
		cardImages[0x08] = loadBitmap("s4s.dmt");
		cardImages[0x09] = loadBitmap("h4s.dmt");
		cardImages[0x0a] = loadBitmap("c4s.dmt");
		cardImages[0x0b] = loadBitmap("d4s.dmt");
		cardImages[0x0c] = loadBitmap("s5s.dmt");
		cardImages[0x0d] = loadBitmap("h5s.dmt");
		cardImages[0x0e] = loadBitmap("c5s.dmt");
		cardImages[0x0f] = loadBitmap("d5s.dmt");
		cardImages[0x10] = loadBitmap("s6s.dmt");
		cardImages[0x11] = loadBitmap("h6s.dmt");
		cardImages[0x12] = loadBitmap("c6s.dmt");
		cardImages[0x13] = loadBitmap("d6s.dmt");
		cardImages[0x14] = loadBitmap("s7s.dmt");
		cardImages[0x15] = loadBitmap("h7s.dmt");
		cardImages[0x16] = loadBitmap("c7s.dmt");
		cardImages[0x17] = loadBitmap("d7s.dmt");
		cardImages[0x18] = loadBitmap("s8s.dmt");
		cardImages[0x19] = loadBitmap("h8s.dmt");
		cardImages[0x1a] = loadBitmap("c8s.dmt");
		cardImages[0x1b] = loadBitmap("d8s.dmt");
		cardImages[0x1c] = loadBitmap("s9s.dmt");
		cardImages[0x1d] = loadBitmap("h9s.dmt");
		cardImages[0x1e] = loadBitmap("c9s.dmt");
		cardImages[0x1f] = loadBitmap("d9s.dmt");
		cardImages[0x20] = loadBitmap("s10s.dmt");
		cardImages[0x21] = loadBitmap("h10s.dmt");
		cardImages[0x22] = loadBitmap("c10s.dmt");
		cardImages[0x23] = loadBitmap("d10s.dmt");
		cardImages[0x24] = loadBitmap("s11s.dmt");
		cardImages[0x25] = loadBitmap("h11s.dmt");
		cardImages[0x26] = loadBitmap("c11s.dmt");
		cardImages[0x27] = loadBitmap("d11s.dmt");
		cardImages[0x28] = loadBitmap("s12s.dmt");
		cardImages[0x29] = loadBitmap("h12s.dmt");
		cardImages[0x2a] = loadBitmap("c12s.dmt");
		cardImages[0x2b] = loadBitmap("d12s.dmt");
		cardImages[0x2c] = loadBitmap("s13s.dmt");
		cardImages[0x2d] = loadBitmap("h13s.dmt");
		cardImages[0x2e] = loadBitmap("c13s.dmt");
		cardImages[0x2f] = loadBitmap("d13s.dmt");
		cardImages[0x30] = loadBitmap("s1s.dmt");
		cardImages[0x31] = loadBitmap("h1s.dmt");
		cardImages[0x32] = loadBitmap("c1s.dmt");
		cardImages[0x33] = loadBitmap("d1s.dmt");
		cardImages[0x34] = loadBitmap("j1.dmt");
		cardImages[0x35] = loadBitmap("j2.dmt");

	}

	/**
	 * Linear scan of selectedIndices; the list holds at most one hand's worth of indices.
	 */
	boolean isSelected(int cardIndex) {
		boolean result = false;
		for (int i = 0; i < selectedIndices.size(); i++) {
			if (selectedIndices.get(i) == cardIndex) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Draws the background, then either the start-screen icons or the table: hand rows and
	 * opponents' backs first, the layers for the current state next, and the dealer, score and
	 * light overlays last.
	 */
	public void drawTable(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		// The start screen puts the hint at 75 percent of rightEdge and the progress icon at 85
		// percent, both 5 percent down bottomY, reading those edges from the panel view's model.
		if (MainUI.uiinstance.Lemon.backgroundIndex == -1) {
			canvas.drawBitmap(hintBitmap, (float) (MainUI.uiinstance.m_panelView.model.rightEdge * 0.75),
					(float) (MainUI.uiinstance.m_panelView.model.bottomY * 0.05), null);
			canvas.drawBitmap(progressBitmap, (float) (MainUI.uiinstance.m_panelView.model.rightEdge * 0.85),
					(float) (MainUI.uiinstance.m_panelView.model.bottomY * 0.05), null);
		}

		// The table appears only after the start tap has set isbeginclick and the background is no
		// longer the start screen.
		if (MainUI.uiinstance.Lemon.backgroundIndex != -1 && MainUI.isbeginclick) {

			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			// The hand is re-read before drawing, so rows and selections index the current cards.
			loadCardsFromUi();

			drawCenterInfo(canvas);
			switch (MainUI.uiinstance.GetState()) {
			case 11:
			case 12:
				drawLightCards(canvas);
				drawLightButtons(canvas);
				break;
			// Bottom cards are centred between the edges at half-card steps; on 1280 by 720 the
			// step is 51, x is (1232 - 102 - 357) / 2 = 386 and y is (700 - 345) / 2 + 69 = 246.
			case 13: {
				MainUI.uiinstance.GetDiCards(bottomCardBytes);
				drawLightCards(canvas);
				int px = cardWidth / overlapDivisor;
				int x = (rightEdge - leftEdge - cardWidth - (8 - 1) * px) / 2;
				int y = (bottomY - panelTopY) - cardHeight * 5 / 2;
				y = y / 2 + cardHeight / 2;
				drawCardRow(canvas, bottomCardBytes, 0, 8, x, y, px);
				break;
			}
			// All four rows use the backed-up trick; the spread starts from smallCardWidth, so 3
			// cards span 76 + 2 * 51 = 178 and each row starts 89 left of its anchor.
			case 20: {
				int sumpockrs2 = MainUI.uiinstance.GetBakFirstChuPockerSize();
				int drawSpacing2 = cardWidth / overlapDivisor;
				int totalSpread2 = smallCardWidth + (sumpockrs2 - 1) * drawSpacing2;
				Point startPos12 = playedCardAnchors[2];
				int curDrawX12 = startPos12.x - (totalSpread2 / 2);
				int curDrawY12 = startPos12.y + cardHeight / 4;
				drawPlayedBackCards(canvas, 2, curDrawX12, curDrawY12, drawSpacing2);
				Point startPos22 = playedCardAnchors[1];
				int curDrawX22 = startPos22.x - (totalSpread2 / 2);
				int curDrawY22 = startPos22.y;
				drawPlayedBackCards(canvas, 1, curDrawX22, curDrawY22, drawSpacing2);
				Point startPos32 = playedCardAnchors[3];
				int curDrawX32 = startPos32.x - (totalSpread2 / 2);
				int curDrawY32 = startPos32.y;
				drawPlayedBackCards(canvas, 3, curDrawX32, curDrawY32, drawSpacing2);
				Point startPos42 = playedCardAnchors[0];
				int curDrawX42 = startPos42.x - (totalSpread2 / 2);
				int curDrawY42 = startPos42.y;
				drawPlayedBackCards(canvas, 0, curDrawX42, curDrawY42, drawSpacing2);
				break;
			}
			// Shows the bottom cards and, once the trick has cards, every seat's row, the turn
			// mark and, while waiting, the chu image on the secondary button.
			case 19: {
				MainUI.uiinstance.GetDiCards(bottomCardBytes);
				int px2 = cardWidth / overlapDivisor;
				int x2 = (rightEdge - leftEdge - cardWidth - (8 - 1) * px2) / 2;
				int y2 = (bottomY - panelTopY) - cardHeight * 5 / 2;
				y2 = y2 / 2 + cardHeight / 2;
				drawCardRow(canvas, bottomCardBytes, 0, 8, x2, y2, px2);
				int sumpockrs = MainUI.uiinstance.GetFirstChuPockerSize();
				if (sumpockrs > 0) {
					int cardWeight = cardWidth;
					int drawSpacing = cardWeight / overlapDivisor;
					int totalSpread = cardWeight + ((sumpockrs - 1) * drawSpacing);

					for (int i = 0; i < 4; i++) {
						Point startPos = playedCardAnchors[i];
						int curDrawX = startPos.x - (totalSpread / 2);
						int curDrawY = startPos.y;
						drawPlayedCards(canvas, i, curDrawX, curDrawY, drawSpacing);
						if (MainUI.uiinstance.GetCurBitPeopleIndex() == i) {
							// The mark sits cardHeight - cardLabelOffset below the anchor top, 35
							// px on a 720 high screen.
							canvas.drawBitmap(turnMarkBitmap, playedCardAnchors[i].x,
									playedCardAnchors[i].y + cardHeight - cardLabelOffset, null);
						}
						if (MainUI.uiinstance.IsWaiting()) {
							if (i == 0) {
								if (hoverIndex == 7) {
									canvas.drawBitmap(chuButtonPressedBitmap, secondaryButtonPos.x,
											secondaryButtonPos.y, null);
								} else {
									canvas.drawBitmap(chuButtonBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
											null);
								}
							}
						}
					}
				}
				break;
			}
			// The kou button is drawn in state 16 on every frame, pressed while hoverIndex is 8.
			case 16:
				if (hoverIndex == 8) {
					canvas.drawBitmap(kouButtonPressedBitmap, kouButtonPos.x, kouButtonPos.y, null);
				} else {
					canvas.drawBitmap(kouButtonBitmap, kouButtonPos.x, kouButtonPos.y, null);
				}
				break;
			// Rows are drawn for seats 2, 1, 3 and then 0; the top row drops a quarter card below
			// its anchor.
			case 17: {
				// With trick cards present the buttons appear only while IsWaiting is true; with
				// none, the else branch draws them on every frame.
				int sumpockrs = MainUI.uiinstance.GetFirstChuPockerSize();
				if (sumpockrs > 0) {
					int cardWeight = cardWidth;
					int drawSpacing = cardWeight / overlapDivisor;
					int totalSpread = cardWeight + ((sumpockrs - 1) * drawSpacing);
					Point startPos1 = playedCardAnchors[2];
					int curDrawX1 = startPos1.x - (totalSpread / 2);
					int curDrawY1 = startPos1.y + cardHeight / 4;
					drawPlayedCards(canvas, 2, curDrawX1, curDrawY1, drawSpacing);
					Point startPos2 = playedCardAnchors[1];
					int curDrawX2 = startPos2.x - (totalSpread / 2);
					int curDrawY2 = startPos2.y;
					drawPlayedCards(canvas, 1, curDrawX2, curDrawY2, drawSpacing);
					Point startPos3 = playedCardAnchors[3];
					int curDrawX3 = startPos3.x - (totalSpread / 2);
					int curDrawY3 = startPos3.y;
					drawPlayedCards(canvas, 3, curDrawX3, curDrawY3, drawSpacing);
					Point startPos4 = playedCardAnchors[0];
					int curDrawX4 = startPos4.x - (totalSpread / 2);
					int curDrawY4 = startPos4.y;
					drawPlayedCards(canvas, 0, curDrawX4, curDrawY4, drawSpacing);

					for (int i = 0; i < 4; i++) {
						if (MainUI.uiinstance.GetCurBitPeopleIndex() == i) {
							canvas.drawBitmap(turnMarkBitmap, playedCardAnchors[i].x,
									playedCardAnchors[i].y + cardHeight - cardLabelOffset, null);
						}
						if (MainUI.uiinstance.IsWaiting()) {
							if (i == 0) {
								if (MainUI.uiinstance.Lemon.handMode) {
									if (hoverIndex == 7) {
										canvas.drawBitmap(backButtonPressedBitmap, secondaryButtonPos.x,
												secondaryButtonPos.y, null);
									} else {
										canvas.drawBitmap(backButtonBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
												null);
									}
									if (hoverIndex == 6) {
										canvas.drawBitmap(chuButtonPressedBitmap, primaryButtonPos.x, primaryButtonPos.y,
												null);
									} else {
										canvas.drawBitmap(chuButtonBitmap, primaryButtonPos.x, primaryButtonPos.y, null);
									}
								}
								if (!MainUI.uiinstance.Lemon.handMode) {
									if (hoverIndex == 7) {
										canvas.drawBitmap(chuButtonPressedBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
												null);
									} else {
										canvas.drawBitmap(chuButtonBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
												null);
									}
									if (hoverIndex == 6) {
										canvas.drawBitmap(backButtonPressedBitmap, primaryButtonPos.x,
												primaryButtonPos.y, null);
									} else {
										canvas.drawBitmap(backButtonBitmap, primaryButtonPos.x, primaryButtonPos.y,
												null);
									}
								}
							}
						}

					}
				} else {

					if (MainUI.uiinstance.Lemon.handMode) {
						if (hoverIndex == 7) {
							canvas.drawBitmap(backButtonPressedBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
									null);
						} else {
							canvas.drawBitmap(backButtonBitmap, secondaryButtonPos.x, secondaryButtonPos.y, null);
						}
						if (hoverIndex == 6) {
							canvas.drawBitmap(chuButtonPressedBitmap, primaryButtonPos.x, primaryButtonPos.y, null);
						} else {
							canvas.drawBitmap(chuButtonBitmap, primaryButtonPos.x, primaryButtonPos.y, null);
						}
					}
					if (!MainUI.uiinstance.Lemon.handMode) {
						if (hoverIndex == 7) {
							canvas.drawBitmap(chuButtonPressedBitmap, secondaryButtonPos.x, secondaryButtonPos.y,
									null);
						} else {
							canvas.drawBitmap(chuButtonBitmap, secondaryButtonPos.x, secondaryButtonPos.y, null);
						}
						if (hoverIndex == 6) {
							canvas.drawBitmap(backButtonPressedBitmap, primaryButtonPos.x, primaryButtonPos.y, null);
						} else {
							canvas.drawBitmap(backButtonBitmap, primaryButtonPos.x, primaryButtonPos.y, null);
						}
					}
				}
				break;
			}
			default:
				break;

			}

			// The overlays need a dealer seat in 0..3; drawDealerInfo and drawScore also check
			// that themselves.
			int i = MainUI.uiinstance.GetZhuangIndex();
			if (i >= 0 && i <= 3) {
				drawDealerInfo(canvas);
				drawScore(canvas);
				drawLightInfo(canvas);
			}
		}
	}

	public void drawCardImage(Canvas canvas, int imageIndex, int x, int y) {
		canvas.drawBitmap(cardImages[imageIndex], x, y, null);
	}

	/**
	 * Draws cardCount cards from startIndex at step px, lifts selected ones by selectedCardLift,
	 * masks cards the current touch sweep covers, and returns the x after the last card.
	 */
	int drawHighlightedCardRow(Canvas canvas, byte[] cardBytes, int startIndex, int cardCount, int startX, int y,
			int px) {
		int curDrawX = startX;
		int curDrawY = y;

		for (int i = 0; i < cardCount; i++) {

			int imgIndex = MainUI.uiinstance.GetImgIndex(cardBytes[i + startIndex]);
			// A result of -1 skips the image but still advances x, so the other cards keep their
			// slots.
			if (imgIndex > -1) {
				if (isSelected(i + startIndex)) {
					drawCardImage(canvas, imgIndex, curDrawX, curDrawY - selectedCardLift);
				} else {
					drawCardImage(canvas, imgIndex, curDrawX, curDrawY);
				}
			}
			// x moves before the mask is drawn, so the mask rectangle starts at curDrawX - px.
			curDrawX = curDrawX + px;
			int rectLeft, rectTop, rectRight, rectBottom;
			// 被触摸经过的牌加一层半透明遮罩
			for (int t : MainUI.uiinstance.m_panelView.selectedIndices) {
				if ((i + startIndex) == t) {
					selectionPaint.setStrokeWidth(50);
					if ((cardCount - 1) == (t - startIndex)) {
						if (isSelected(i + startIndex)) {
							rectTop = curDrawY - selectedCardLift;
						} else {
							rectTop = curDrawY;
						}
						rectLeft = curDrawX - px;
						rectRight = rectLeft + cardWidth;
						rectBottom = rectTop + cardHeight;
						RectF rectSingle = new RectF(rectLeft, rectTop, rectRight, rectBottom);
						selectionPaint.setStyle(Paint.Style.FILL);
						selectionPaint.setARGB(200, 128, 138, 135);
						canvas.drawRect(rectSingle, selectionPaint);
					} else {
						if (isSelected(i + startIndex)) {
							rectTop = curDrawY - selectedCardLift;
						} else {
							rectTop = curDrawY;
						}
						rectLeft = curDrawX - px;
						rectRight = rectLeft + cardWidth;
						rectBottom = rectTop + cardHeight;
						RectF rectSingle = new RectF(rectLeft, rectTop, rectRight, rectBottom);
						selectionPaint.setStyle(Paint.Style.FILL);
						selectionPaint.setARGB(200, 128, 138, 135);
						canvas.drawRect(rectSingle, selectionPaint);
					}
				}
			}
		}
		return curDrawX;
	}

	/**
	 * Draws cardCount cards from startIndex at step px without selection effects and returns the
	 * next free x.
	 */
	int drawCardRow(Canvas canvas, byte[] cardBytes, int startIndex, int cardCount, int startX, int y, int px) {
		int curDrawX = startX;
		int curDrawY = y;
		for (int i = 0; i < cardCount; i++) {
			int imgIndex = MainUI.uiinstance.GetImgIndex(cardBytes[i + startIndex]);
			if (imgIndex > -1) {
				drawCardImage(canvas, imgIndex, curDrawX, curDrawY);
			}
			curDrawX = curDrawX + px;
		}
		return curDrawX;
	}

	public void drawCardBack(Canvas canvas, int x, int y) {
		canvas.drawBitmap(cardBackBitmap, x, y, null);
	}

	/**
	 * GetBakChuCards fills playedCardBytes and returns how many entries to draw.
	 */
	void drawPlayedBackCards(Canvas canvas, int playerIndex, int startX, int startY, int spacing) {
		int cardCount = MainUI.uiinstance.GetBakChuCards(playerIndex, playedCardBytes);
		drawCardRow(canvas, playedCardBytes, 0, cardCount, startX, startY, spacing);
	}

	/**
	 * Lays out and draws both hand rows, the three opponents' back piles and the score text
	 * beneath the hand.
	 */
	void drawCenterInfo(Canvas canvas) {
		int startX, startY;
		// Spacing spreads a row between the edges but never exceeds two thirds of a card; 13 cards
		// at 1280 wide give (1232 - 102) / 12 = 94, capped to 68, and start at (1130 - 816) / 2 +
		// 24 = 181.
		int maxSpacing = (cardWidth * 2 / 3);
		startY = handBaseY = (int) ((bottomY - cardHeight * 1.7));
		if (upperRowCount > 0) {
			if (1 == upperRowCount) {
				upperRowSpacing = cardWidth;
			} else {
				upperRowSpacing = (rightEdge - leftEdge - cardWidth) / (upperRowCount - 1);
			}
			if (upperRowSpacing > maxSpacing) {
				upperRowSpacing = maxSpacing;
			}
			startX = (rightEdge - leftEdge - cardWidth - upperRowSpacing * (upperRowCount - 1)) / 2 + leftEdge;
			upperRowX = startX;
			drawHighlightedCardRow(canvas, cardValues, 0x00, upperRowCount, startX, startY, upperRowSpacing);
		}
		startY = lowerRowY = bottomY - cardHeight;
		// A single card gets spacing cardWidth; with zero cards the spacing comes out negative,
		// but no card is drawn.
		if (1 == lowerRowCount) {
			lowerRowSpacing = cardWidth;
		} else {
			lowerRowSpacing = (rightEdge - leftEdge - cardWidth) / (lowerRowCount - 1);
		}
		if (lowerRowSpacing > maxSpacing) {
			lowerRowSpacing = maxSpacing;
		}
		startX = (rightEdge - leftEdge - cardWidth - lowerRowSpacing * (lowerRowCount - 1)) / 2 + leftEdge;
		lowerRowX = startX;
		drawHighlightedCardRow(canvas, cardValues, upperRowCount, lowerRowCount, startX, startY, lowerRowSpacing);
		// fw is the gap outside the largest multiple of 24 that fits, and fh is a 24th of two
		// thirds of the upper space minus a back height. On 1280 by 720 fw is 254 and fh is 8, so
		// the top pile starts at x 553 and the side piles at y 161, each stepping 8 px per card.
		int h = (rightEdge - leftEdge) / 5;
		int fw = rightEdge - leftEdge - smallCardWidth - h * 2;
		fw = fw / 24 * 24;
		fw = (rightEdge - leftEdge - smallCardWidth - fw) / 2;
		int fh = (handBaseY - panelTopY);
		fh = fh * 2 / 3;
		fh = fh - cardLabelOffset;
		fh = fh / 24;

		drawCardsRow(canvas, 2, screenWidth / 3 + fw / 2, panelTopY, fh);
		drawCardsColumn(canvas, 3, leftEdge, panelTopY + cardLabelOffset + cardHeight / 3, fh);
		drawCardsColumn(canvas, 1, rightEdge - smallCardWidth, panelTopY + cardLabelOffset + cardHeight / 3, fh);

		int textheight = cardHeight / 4;
		barPaint.setTextSize(textheight);
		String textk = "";
		// The score goes just under the top of the highest hand row: handBaseY when there are two
		// rows, lowerRowY otherwise.
		if (upperRowCount > 0) {
			textk = "积分:" + MainUI.uiinstance.m_Score;
			canvas.drawText(textk, leftEdge, handBaseY - 2 + cardHeight / 3, barPaint);
		} else {

			textk = "积分:" + MainUI.uiinstance.m_Score;
			canvas.drawText(textk, leftEdge, lowerRowY - 2 + cardHeight / 3, barPaint);
		}
	}

	/**
	 * GetChuCards fills playedCardBytes and returns how many entries to draw.
	 */
	void drawPlayedCards(Canvas canvas, int playerIndex, int startX, int startY, int spacing) {
		int cardCount = MainUI.uiinstance.GetChuCards(playerIndex, playedCardBytes);
		drawCardRow(canvas, playedCardBytes, 0, cardCount, startX, startY, spacing);
	}

	/**
	 * Only the seat GetLightPeopleIndex names gets the lit card; a doubled light adds a second
	 * copy a third of a card to the right.
	 */
	void drawLightCard(Canvas canvas, int playerIndex, int x, int y) {
		if (playerIndex != MainUI.uiinstance.GetLightPeopleIndex()) {
			return;
		}
		int imgIndex = MainUI.uiinstance.GetImgIndex(MainUI.uiinstance.GetCurLightZhuCard());
		drawCardImage(canvas, imgIndex, x, y);
		if (MainUI.uiinstance.IsLightDouble()) {
			drawCardImage(canvas, imgIndex, x + cardWidth / 3, y);
		}
	}

}
