package cat.gencat.justicia.doc.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface para GDOEJB.
 */
public interface GDOEJBRemoteHome extends EJBHome
{
    /**
     * Devuelve una referencia remota a GDOEJBRemote.
     *
     * @throws CreateException   si no se puede crear el bean.
     * @throws RemoteException   creación remota excepción, si la hay.
     */
    public GDOEJBRemote create() throws CreateException, RemoteException;
}
