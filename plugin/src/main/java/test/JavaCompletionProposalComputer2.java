/*
 * Supplies Java content assist proposals: on each request it offers fully qualified type names
 * whose short names match the prefix typed at the caret. The type list is fetched once from the
 * typeslist path on NFInfo.host and kept in two parallel lists, types and typesName, whose shared
 * indexes let a match on a short name find the full name. Proposals are built only when the caret
 * is at a statement start inside a method or field and the prefix is non-empty; otherwise an empty
 * list is returned.
 */
package test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.CompletionContext;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.codeassist.InternalCompletionContext;
import org.eclipse.jdt.internal.codeassist.InternalCompletionProposal;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.JavaTypeCompletionProposalComputer;
import org.eclipse.jdt.internal.ui.text.java.MemberProposalInfo;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

public class JavaCompletionProposalComputer2 extends JavaTypeCompletionProposalComputer implements IJavaCompletionProposalComputer{
    
	ArrayList<String> functions = new ArrayList<String>();
	ArrayList<String> functionsIds = new ArrayList<String>();
	
	/**
	 * Holds the short name of the NetType at the same index in types; getMatchingIndexes searches
	 * this list and its indexes are then read from types.
	 */
	ArrayList<String> typesName = null;

	ArrayList<NetType> types = null;
	
	private void getTypes(){
		
		// types is assigned before the fetch, so a failed request leaves both lists empty and
		// later calls do not retry.
		if(types == null){
			
			types = new ArrayList<NetType>();
			typesName = new ArrayList<String>();
			BufferedReader typesList = null;
			
			try {
				typesList = new BufferedReader(new InputStreamReader(F.getUrlStream("http://"+NFInfo.host+"/typeslist")));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(typesList!=null){
				try {
					String line;
					while ((line = typesList.readLine()) != null) {	
						if(!line.isEmpty()){
							NetType netType = new NetType(line);
							types.add(netType);
							typesName.add(netType.shortName);
						}
					}
					typesList.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void sessionStarted() {
		
	}

	@SuppressWarnings("restriction")
	public List<ICompletionProposal> computeCompletionProposals(
			ContentAssistInvocationContext context, IProgressMonitor monitor) {
		
		getTypes();
		
		// The superclass's proposals are only printed, never added to the result.
		System.out.println(super.computeCompletionProposals(context, monitor));
		
		JavaContentAssistInvocationContext javaContext = (JavaContentAssistInvocationContext) context;
		
		// This context, bound to the active editor, is the one handed to each proposal, while the
		// core context below is still read from the original.
		javaContext = new JavaContentAssistInvocationContext(javaContext.getViewer(), javaContext.getInvocationOffset(), JavaPlugin.getActivePage().getActiveEditor());
		
		NFCore.commitNF();
		
		ArrayList<ICompletionProposal> list = new ArrayList<ICompletionProposal>();
		
		JavaContentAssistInvocationContext jcontext = (JavaContentAssistInvocationContext) context;
		InternalCompletionContext coreContext = (InternalCompletionContext) jcontext.getCoreContext();
		// Stays -1 unless the core context is extended and reports an enclosing element, and -1
		// makes the method-or-field test below false.
		int enclosingElementType = -1;
		if(coreContext.isExtended()){
			JavaPlugin.logErrorMessage("extended");
			IJavaElement enclosingElement = coreContext.getEnclosingElement();
			
			if (enclosingElement != null)
	            enclosingElementType = enclosingElement.getElementType();
		}
		int tokenLocation = coreContext.getTokenLocation();
		
		// If computing the prefix throws BadLocationException, perfix stays null and no proposals
		// are made.
		String perfix = null;
		int position = 0;
		int replacementLenght = 0;
		try {
			MyContentAssistInvocationContext mycontext = new MyContentAssistInvocationContext(context);
			perfix = mycontext.computePrefix().toString();

			position = context.getInvocationOffset();
			
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		
		if( (enclosingElementType == IJavaElement.METHOD || enclosingElementType == IJavaElement.FIELD)
				&& (tokenLocation == CompletionContext.TL_STATEMENT_START || tokenLocation == 0) && (perfix != null && !perfix.isEmpty())){
			
			
			// The prefix is used as a regex with ".*" appended because Pattern.matches must match
			// the whole name; "Str" matches "String" and "StringBuilder", and regex characters in
			// the prefix keep their regex meaning.
			List<Integer> typeProposalsMatches = getMatchingIndexes(typesName, perfix+".*");
			
			for (int index : typeProposalsMatches) {
				String fullName = types.get(index).fullyQualifiedName;
				

				replacementLenght = perfix.length();
				
				InternalCompletionProposal typeProp = new InternalCompletionProposal(CompletionProposal.TYPE_REF, position);

				typeProp.setSignature(Signature.createTypeSignature(fullName, true).toCharArray());				
				typeProp.setCompletion(fullName.toCharArray());
				// The range runs from the start of the typed prefix to the caret, e.g. caret 120
				// and prefix "Str" give 117 to 120, so the prefix is replaced by the fully
				// qualified name.
				typeProp.setReplaceRange(position-replacementLenght, position);
				typeProp.setDeclarationSignature(Signature.createTypeSignature(fullName, true).toCharArray());
				MyLazyTypeCompletionProposal typeProposal = new MyLazyTypeCompletionProposal(typeProp, javaContext);	
				// Member resolution is overridden to yield null, so no Java element is looked up
				// for the type.
				typeProposal.setProposalInfo(new MemberProposalInfo(javaContext.getProject(), typeProp) {
		
					protected IMember resolveMember() throws JavaModelException {
						return null;
					}
				});
				list.add(typeProposal);				
			}
			return list;
		}
		else{
			return list;
		}
	}
	
	//joins char arrays into a comma separated string
    private String ar2String(char ar[][]){
		if(ar==null){
			return null; 
		}
		// For example {{'a','b'},{'c'}} gives "ab, c".
		ArrayList<String> resar = new ArrayList<String>();
		for(int i=0; i<ar.length; i++){
			resar.add(new String(ar[i]));
		}
		return F.join(resar,", ");
	}	

    
	public List<IContextInformation> computeContextInformation(
			ContentAssistInvocationContext context, IProgressMonitor monitor) {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public void sessionEnded() {
	}
	private List<Integer> getMatchingIndexes( List<String> list, String regex ) {
	    ListIterator<String> li = list.listIterator();
	    List<Integer> indexes = new ArrayList<Integer>();

	    while ( li.hasNext() ) {
	        // nextIndex is read before next, so i is the index of the element about to be
	        // returned.
	        int i = li.nextIndex();
	        String next = li.next();
	        if ( Pattern.matches( regex, next ) ) {
	            indexes.add(i);
	        }
	    }
	    return indexes;
	}
}
