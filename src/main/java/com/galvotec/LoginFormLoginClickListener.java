package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks to the login form.
 */
final class LoginFormLoginClickListener extends MouseAdapter {
	
	/** The login form. */
	private LoginForm loginForm;
	
	/**
	 * Instantiates a new login form login click listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormLoginClickListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void mouseClicked(final MouseEvent evt) {
		// Only clicks are forwarded. Press, release, enter and exit use the adapter's empty
		// methods.
		loginForm.loginButtonMouseClicked(evt);
	}
}
