/*
 * Receives each changed widget with the owning varUI's name; varUI ignores the result.
 */
package obderio.interfaces;

public interface VarUIListener {

  public abstract boolean onUIChange(final Object obj, final String name);

}
