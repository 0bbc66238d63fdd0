/*
 * Adds nothing of its own: it hands the core CompletionProposal and the invocation context to
 * Eclipse's lazy Java type proposal, which builds, shows and applies the proposal.
 */
package test;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.LazyJavaTypeCompletionProposal;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;

/*
 * A type proposal of the NF server's list.
 */
public class MyLazyTypeCompletionProposal extends LazyJavaTypeCompletionProposal {
	
	public MyLazyTypeCompletionProposal(CompletionProposal proposal, JavaContentAssistInvocationContext context){
		super(proposal, context);
	}
}
