/*
 * Builds a new content-assist context from another one's viewer and invocation offset, so that
 * computePrefix can read the identifier typed just before that offset.
 */
package test;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;

/*
 * A context on the viewer and offset of another, that tells the typed prefix.
 */
public class MyContentAssistInvocationContext extends ContentAssistInvocationContext {
	
	public MyContentAssistInvocationContext(ContentAssistInvocationContext context){
		// Only the viewer and the offset are carried over; nothing else of the given context
		// reaches the new one.
		super(context.getViewer(), context.getInvocationOffset());
	}
	
	/**
	 * The Java identifier typed before the invocation offset.
	 */
	public CharSequence computePrefix() throws BadLocationException{
		return computeIdentifierPrefix();
	}
}
