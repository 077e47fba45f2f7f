package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse movement on the login button to the form's loginButtonMouseMoved.
 */
final class LoginFormLoginHoverListener extends
		MouseMotionAdapter {
	
	/** The login form. */
	private LoginForm loginForm;
	
	/**
	 * Instantiates a new login form login hover listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormLoginHoverListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void mouseMoved(final MouseEvent evt) {
		// Same as LoginFormRefreshHoverListener but calls loginButtonMouseMoved. Drags are still
		// ignored by the adapter.
		this.loginForm.loginButtonMouseMoved(evt);
	}
}
