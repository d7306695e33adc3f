/*
 * Row of two paragraphs, one holding a SlideAnimator and one holding the content for the current
 * state, placed side by side and centred in the enclosing container. setState pauses the animator,
 * picks its image and animation state, updates the label and swaps in the paragraph registered for
 * that state, then lays out and requests a repaint; layout and notifySlideEnd route to the same
 * isHeadOverscroll pass.
 */
package com.calvolia.widget;

import com.calvolia.display.Strings;

public class StatePanel extends Paragraph {
	Paragraph animationView;
	Paragraph contentView;
	SlideAnimator animator;
	
	private Paragraph stateOneView;
	private Paragraph stateTwoView;
	private Paragraph stateThreeView;
	
	LinkComponent pageImage = new LinkComponent();
	public boolean stateOneEnabled = true;
	public boolean stateTwoEnabled = true;
	public boolean stateThreeEnabled = true;
	
	/**
	 * -1 until the first setState, so any state but -1 passes its same-state guard.
	 */
	private int currentState = -1;
	private boolean paused = false;
	public final int stateIdOne = 1;
	public final int stateIdTwo = 2;
	public final int stateIdThree = 3;
	
	public StatePanel(int widthSpec, int heightSpec) {
		super(widthSpec, heightSpec);
		isAboveTop();
	}
	
	private void isAboveTop() {
		setAlign(2);
		setAlignState((byte) 1);
		syncPrimaryBar();
		isBelowBottom();
		entries.addElement(animationView);
		entries.addElement(contentView);
	}
	
	private void isBelowBottom() {
		contentView = new Paragraph(0, 0);
		contentView.setAlign(2);
		contentView.setAlignState((byte) 1);
		contentView.id = "content";
		pageImage = new LinkComponent();
		pageImage.label = Strings.stateOneLabel;
		contentView.entries.addElement(pageImage);
	}

	private void syncPrimaryBar() {
		animator = new SlideAnimator(this);
		
		animationView = new Paragraph(0, 0);
		animationView.setAlign(2);
		animationView.setAlignState((byte) 1);
		animationView.setMarginAll(10);
		animationView.heightIsPercent=true;
		// Both width and height specs take the indicator image's height, so the slot starts
		// square.
		animationView.specHeight=Assets.getIndicatorImage().getHeight();
		animationView.widthIsPercent = true;
		animationView.specWidth = Assets.getIndicatorImage().getHeight();
		animationView.id="ani";
		
		animationView.entries.addElement(animator);
	}
	
	/**
	 * Null is ignored; otherwise the old content paragraph leaves entries and the new one is added
	 * once, so after the first switch the paragraph holding pageImage is no longer in entries.
	 */
	private void replaceContent(Paragraph view) {
		if(view != null) {
			entries.removeElement(contentView);
			contentView = view;
			if(!entries.contains(contentView)) {
				entries.addElement(contentView);
			}
		}
	}
	
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	/**
	 * SlideThread ran the slide of the given state to its end: while the panel still shows that
	 * state it is laid out and repainted on the slide's last frame.
	 */
	public void notifySlideEnd(int state) {
		if (layoutPages() == state) {
			isHeadOverscroll();
			LockEventManager.markRepaint();
		}
	}
	
	@Override
	public void layout(int availableWidth) {
		isHeadOverscroll();
	}
	
	public void setState(int newState) {
		// Skips a repeat of the current state, and from state 4 accepts only 5; e.g. 4 then 1 is
		// ignored, while 4 then 5 pauses the animator and stores 5 without changing views.
		if(layoutPages() == 4 && newState != 5 || newState == layoutPages())
			return;
		else
			animator.pause();
		
		setCurrentState(newState);
		switch (newState) {
			// States 1, 2 and 4 resume the animator with animation states 1, 3 and 2 and show the
			// views set for states one, two and three; state 3 only changes the label and leaves
			// the animator paused.
			case 1:
				animator.image = animator.imageOne;
				animator.applyState(1);
				animator.resume();
				pageImage.label = Strings.stateOneLabel;
				replaceContent(updateTailRange());
				break;
			case 2:
				animator.image = animator.imageOne;
				animator.applyState(3);
				animator.resume();
				pageImage.label = Strings.stateTwoLabel;
				replaceContent(updateHeadRange());
				break;
			case 3:
				pageImage.label = Strings.stateTwoLabel;
				break;
			case 4:
				animator.image = animator.imageTwo;
				animator.applyState(2);
				animator.resume();
				pageImage.label = Strings.stateFourLabel;
				replaceContent(layoutPrimaryBar());
				break;
		}
		isHeadOverscroll();
		LockEventManager.markRepaint();
	}
	
	public void setStateOneView(Paragraph view) {
		this.stateOneView = view;
		if(this.stateOneView != null && entries!= null && !entries.contains(this.stateOneView)) {
			entries.addElement(this.stateOneView);
		}
	}
	
	public Paragraph updateTailRange() {
		return stateOneView;
	}
	
	public Paragraph updateHeadRange() {
		return stateTwoView;
	}
	
	public Paragraph layoutPrimaryBar() {
		return stateThreeView;
	}
	
	public int layoutPages() {
		return currentState;
	}
	
	/**
	 * Does nothing until enclosingContainer is set.
	 */
	public void isHeadOverscroll() {
		if(enclosingContainer == null) {
			return;
		}
		else {
			int availableWidth = enclosingContainer.getInnerWidth();
			int viewportWidth = enclosingContainer.getOuterWidth();
			reset();
			// Own width: the spec when the percent is -1, a share of the percent base width
			// otherwise, or the container's inner width when not percent-sized.
			if(widthIsPercent) {
				if(widthPercent==-1) {
					setWidth(specWidth);
				}else{
					setWidth((int)(HtmlBuilder.getPercentBaseWidth(this) * widthPercent / 100.0F));
				}
			}else {
				setInnerWidth(availableWidth);
			}
			
			// The animation slot stays square, sized to the current animator image's height.
			if(animator.image != null) {
				animationView.specHeight = animator.image.getHeight();
				animationView.specWidth = animator.image.getHeight();
			}
			animationView.layout(animationView.getInnerWidth());
			//内容路径不设置宽度时
			if(contentView.widthIsPercent == false) {
				contentView.layout(availableWidth - animationView.getOuterWidth());
			}
			
			int preW = animationView.getOuterWidth();
			int contentW = contentView.getOuterWidth();
			int preH = animationView.getOuterHeight();
			int contentH = contentView.getOuterHeight();
			
			// Centres the pair: inner width 300, slot 40 and content 200 give startX 30, and
			// content then starts 40 past the slot's outer x.
			int startX = (getInnerWidth()-preW - contentW) / 2;
			
			animationView.setXWithOffset(startX);
			contentView.setXWithOffset(preW + animationView.getOuterX());
			if(heightIsPercent) {
				if(heightPercent==-1) {
					setHeight(specHeight);
				}else{
					setHeight((int)(HtmlBuilder.getPercentBaseHeight(this) * heightPercent / 100.0F));
				}
				animationView.setYWithOffset((getHeight() - preH) / 2);
				contentView.setYWithOffset((getHeight() - contentH) / 2);
			}else {
				// Without a percent height the taller child sets the panel height and the shorter
				// one is centred against it.
				if(preH > contentH ) {
					animationView.setYWithOffset(0);
					contentView.setYWithOffset((preH - contentH) / 2);
					setOuterHeight(preH);
				}else{
					animationView.setYWithOffset((contentH - preH) / 2);
					contentView.setYWithOffset(0);
					setOuterHeight(contentH);
				}
			}
			
			// Centres the panel in the container's outer width; inside a SwipeView its y is the
			// view's fillHeight.
			setX((viewportWidth - getOuterWidth()) / 2);
			if(enclosingContainer instanceof SwipeView)
				setY(((SwipeView)enclosingContainer).fillHeight );

			appendChild(animationView);
			appendChild(contentView);
		}
	}
	public boolean isTailOverscroll(){
		return paused;
	}
	public void setStateTwoView(Paragraph view) {
		this.stateTwoView = view;
		if(this.stateTwoView != null && entries!= null && !entries.contains(this.stateTwoView)) {
			entries.addElement(this.stateTwoView);
		}
	}

	public SlideAnimator describe() {
		return animator;
	}

	public void setStateThreeView(Paragraph view) {
		this.stateThreeView = view;
		if(this.stateThreeView != null && entries!= null && !entries.contains(this.stateThreeView)) {
			entries.addElement(this.stateThreeView);
		}
	}
	/**
	 * Links the child at the tail: the new child's next points to the old last child and the old
	 * last's previous to the new one.
	 */
	public void appendChild(Paragraph child) {
		if(child != null){
			child.setParent(this);
			if(firstChild == null) {
				firstChild = child;
				lastChild = firstChild;
			}else {
				lastChild.previous = child;
				child.next = lastChild;
				lastChild = child;
			}
		}
	}
	public void settleIfNeeded(boolean paused) {
		this.paused = paused;
	}
}
