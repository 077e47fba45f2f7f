package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse motion events to the login form.
 */
final class LoginFormRefreshHoverListener extends MouseMotionAdapter {
	
	/** The login form. */
	private LoginForm loginForm;
	
	/**
	 * Instantiates a new login form refresh hover listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormRefreshHoverListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void mouseMoved(final MouseEvent evt) {
		// Only movement is forwarded. Drags reach the adapter's empty mouseDragged and are
		// ignored.
		loginForm.refreshButtonMouseMoved(evt);
	}
}
