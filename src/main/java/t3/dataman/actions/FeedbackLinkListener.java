/*
 * Hands the feedback URL from Links to SWT's Program.launch on each selection, so the platform's
 * registered handler opens it.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class FeedbackLinkListener extends SelectionAdapter {
  FeedbackLinkListener( ActionHost actionHost ) {
    this.host = actionHost;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    Program.launch( Links.ANALYTICS_GIVE_US_FEEDBACK.getUrl() );
  }

  final ActionHost host;

}
