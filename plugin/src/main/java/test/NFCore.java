/*
 * Finds the NF packages of the workspace and sends each one to the NF server as a zip. commitNF
 * walks every package fragment of every Java project. It keeps the source fragments whose folder
 * holds nf.info, zips each with F.zipFolder and posts the zip with F.upload. The temporary zip is
 * deleted whether or not the upload succeeds.
 */
package test;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.PackageFragment;

/*
 * The NF packages of the workspace.
 */
public class NFCore {
	
	/**
	 * The file "nf.info" in the package's folder. A package that holds it is an NF package.
	 */
	public static org.eclipse.core.internal.resources.File getInfoFile(PackageFragment packageFragment){
		IContainer folder = (IContainer) packageFragment.getResource();
		return (org.eclipse.core.internal.resources.File) folder.getFile(new Path("nf.info"));
	}
	
	/*
	 * Zips each NF package of the workspace's Java projects and uploads it to the NF server.
	 */
	public static void commitNF(){
		try {
			for(IJavaProject project : JavaCore.create(F.getWorkspaceRoot()).getJavaProjects()){
				for(IPackageFragment fragment : project.getPackageFragments()){
					PackageFragment packageFragment = (PackageFragment) fragment;
					// The kind is tested first, and && skips the rest, so getInfoFile casts a
					// resource to a folder only for source fragments.
					if(fragment.getKind() == IPackageFragmentRoot.K_SOURCE && getInfoFile(packageFragment).exists()){
						File zip = F.zipFolder(packageFragment);
						try {
							// NFInfo.host is read at each upload, so a host changed at run time
							// applies from the next commit.
							F.upload("http://" + NFInfo.host + "/upload", zip);
						} finally {
							zip.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// One failure ends the whole walk, so the packages after it are not uploaded in this
			// call.
			e.printStackTrace();
		}
	}
}
