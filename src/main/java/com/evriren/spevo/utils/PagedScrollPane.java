/*
 * A horizontal scroll pane that snaps to whole pages: pages go into one inner table row, and when
 * panning, dragging and flinging have all stopped, act schedules a snap that centers the page
 * nearest the view center. The centered page fades to full opacity and is raised above its
 * siblings, while any movement fades it to half opacity and forgets it. setWidth makes every page
 * as wide as the pane, and getCurrentPageIndex reads the centered page's name as its index.
 */
package com.evriren.spevo.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class PagedScrollPane extends ScrollPane {

	/**
	 * Starts true, so the first still act performs one snap; any movement sets it again, and
	 * scheduling a snap clears it.
	 */
	private boolean wasPanDragFling = true;

	private Table content;

	/**
	 * Page of the last snap; null before any snap and after movement starts.
	 */
	private Actor currentPage;

	/**
	 * Each constructor passes null to super and then installs its own table as the widget, with 50
	 * of spacing between pages.
	 */
	public PagedScrollPane () {
		super(null);
		content = new Table();
		content.defaults().space(50);
		setWidget(content);
		currentPage = null;
	}

	public PagedScrollPane (Actor widget, ScrollPaneStyle style) {
		super(null, style);
		content = new Table();
		content.defaults().space(50);
		setWidget(content);
		currentPage = null;
		// The given widget becomes the first page of the content table.
		if (widget != null)
			addPage(widget);
	}

	public PagedScrollPane (Skin skin) {
		super(null, skin);
		content = new Table();
		content.defaults().space(50);
		setWidget(content);
		currentPage = null;
	}

	public PagedScrollPane (Skin skin, String styleName) {
		super(null, skin, styleName);
		content = new Table();
		content.defaults().space(50);
		setWidget(content);
		currentPage = null;
	}

	public void addPages(Actor... pages) {
		for(Actor page: pages) {
			// Pages go side by side in the same row and are stretched to the table's full height.
			content.add(page).expandY().fillY();
		}
	}

	public void addPage(Actor page) {
		content.add(page).expandY().fillY();
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		// One snap per end of movement: the flag is cleared here and only set again by the
		// movement branch below.
		if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
			wasPanDragFling = false;
			// The snap runs as an action added after super.act has processed actions, so it
			// executes on the pane's next act.
			addAction(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run () {
					scrollToPage();
					if(currentPage!=null) {
						// A z-index past the child count moves the page to the end of the table's
						// child list, so it draws over its neighbours.
						currentPage.setZIndex(100);
						currentPage.addAction(Actions.parallel(Actions.alpha(1.0f,0.5f, Interpolation.fade)));
					}
				}
			})));
		} else if(isPanning() || isDragging() || isFlinging()){
			wasPanDragFling = true;
			if(currentPage!=null) {
				// Movement dims the page to half opacity over 0.5 seconds and clears it, so the
				// next snap picks a page afresh.
				currentPage.addAction(Actions.parallel(Actions.alpha(0.5f,0.5f, Interpolation.fade)));
				currentPage = null;
			}
		}
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		if (content != null) {
			for (Cell page : content.getCells()) {
				page.width(width);
			}
			content.invalidate();
		}
	}

	/**
	 * Sets the default for pages added later and also respaces the pages already present.
	 */
	public void setPageSpacing(float pageSpacing) {
		if (content != null) {
			content.defaults().space(pageSpacing);
			for (Cell page : content.getCells()) {
				page.space(pageSpacing);
			}
			content.invalidate();
		}
	}

	// Snaps the scroll position to the page whose center is nearest the view center.
	private void scrollToPage () {
		float width = getWidth();
		float scrollX = getScrollX();
		// Only pages whose centers lie within one view width of the view center can be picked, and
		// with none the scroll stays. For example, with width 800 and scrollX 1000, a page at x
		// 1250 and width 300 has delta 0. It is then scrolled to 1250 - 250 = 1000.
		float delta = width;
		Array<Actor> pages = content.getChildren();
		if(pages.size > 0) {
			for(Actor a: pages) {
				float pageX = a.getX();
				float currentDelta = Math.abs(a.getWidth()/2 + pageX - (width/2 + scrollX));
				if (currentDelta < delta) {
					delta = currentDelta;
					currentPage = a;
				}
			}
			if (currentPage != null)
				setScrollX(currentPage.getX()-(width - currentPage.getWidth()) / 2 );
		}
	}

	/**
	 * A page name must parse as an integer: a named page returns that number, and an unnamed page
	 * or no current page returns -1. A non-numeric name makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int getCurrentPageIndex() {
		return (currentPage != null && currentPage.getName() != null) ? Integer.valueOf(currentPage.getName()) : -1;
	}
}
