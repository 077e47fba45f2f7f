package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse motion events to the login form's second mouse motion handler.
 */
final class LoginFormSecondMouseMotionListener extends
		MouseMotionAdapter {
	
	/** The login form. */
	private LoginForm loginForm;
	
	/**
	 * Instantiates a new login form second mouse motion listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormSecondMouseMotionListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void mouseMoved(final MouseEvent evt) {
		// Same as LoginFormMouseMotionListener but calls loginButtonMouseMoved. Drags are still
		// ignored by the adapter.
		this.loginForm.loginButtonMouseMoved(evt);
	}
}
