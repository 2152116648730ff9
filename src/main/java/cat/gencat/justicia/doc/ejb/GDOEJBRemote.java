/*
 * Declares the remote client view of the GDOEJB bean under the EJB 2.x model. Clients first obtain
 * an instance through create() on GDOEJBRemoteHome and then call its methods, each of which can
 * fail with RemoteException. Most operations take one Peticio request object from the xmlbeans
 * model package and return a matching Retorn result object. A group of methods suffixed SF has its
 * own request and result types, or reuses the plain request types, while a few debug, test and
 * configuration methods work with plain strings, maps, lists and byte arrays.
 */
package cat.gencat.justicia.doc.ejb;

import cat.gencat.justicia.doc.model.xmlbeans.MetaData;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioActualizarDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioActualizarDocSF;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioAnularSignaturesDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioAssumpte;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioBaixarDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioBaixarDocsMassivaSF;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioBaixarPlantillaVigente;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioBaixarVersioDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioBloquejarDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCSVDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaCopiaAutenticaDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaDQL;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaDocSignatura;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaMetaDadesPerNIG;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaMetaDadesPerProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercaSignatura;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercarPerNIG;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCercarPerProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioCopiarMoureDocsProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioDesarSignatura;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioDesbloquejarDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioEsborrarCarpetaProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioEsborratLogicDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioGetMetaDadesDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioGrant;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioMarcarPlantillaVigente;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioMidaDocs;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDocProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDocProcedimentSF;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDocSF;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDocSolicitudDemanda;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNouDocSolicitudDemandaSF;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNovaCarpetaProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioNovaPlantilla;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioRestituirVersioPlantilla;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioSetMetaDadesDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioUnitatFuncional;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioUpdateMetaDadesDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioUpdateMetaDadesProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioVersioDoc;
import cat.gencat.justicia.doc.model.xmlbeans.PeticioWrapper;
import cat.gencat.justicia.doc.model.xmlbeans.RetornBoolean;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCSVDoc;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCSVDocSF;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCercaCopies;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCercaDQL;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCercaDoc;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCercaMetaDades;
import cat.gencat.justicia.doc.model.xmlbeans.RetornCopiaDocsProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.RetornDoc;
import cat.gencat.justicia.doc.model.xmlbeans.RetornDocSF;
import cat.gencat.justicia.doc.model.xmlbeans.RetornDocsMassiuSF;
import cat.gencat.justicia.doc.model.xmlbeans.RetornIdNouDoc;
import cat.gencat.justicia.doc.model.xmlbeans.RetornMetaDades;
import cat.gencat.justicia.doc.model.xmlbeans.RetornMidaDocs;
import cat.gencat.justicia.doc.model.xmlbeans.RetornNovaCarpetaProcediment;
import cat.gencat.justicia.doc.model.xmlbeans.RetornVersioDoc;
import cat.gencat.justicia.doc.model.xmlbeans.RetornVoid;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface para GDOEJB.
 *
 */
public interface GDOEJBRemote extends EJBObject
{


	/**
	 * Operations typed RetornVoid still return a result object rather than nothing, unlike
	 * esborrarDocSF further down, which is declared void.
	 */
	public RetornVoid novaUnitatFuncional(PeticioUnitatFuncional peticio) throws RemoteException;
	public RetornIdNouDoc nouDocSolicitudDemanda(PeticioNouDocSolicitudDemanda peticio) throws RemoteException;
	/**
	 * nouDoc and nouDoc2 have identical parameter and return types, so a change to PeticioNouDoc
	 * or RetornIdNouDoc affects both signatures at once.
	 */
	public RetornIdNouDoc nouDoc(PeticioNouDoc peticio) throws RemoteException;
	public RetornIdNouDoc nouDoc2(PeticioNouDoc peticio) throws RemoteException;
	/**
	 * baixarDoc and baixarDoc2 likewise share PeticioBaixarDoc and RetornDoc, and baixarDocSF
	 * reuses the same request type with a different result.
	 */
	public RetornDoc baixarDoc(PeticioBaixarDoc peticio) throws RemoteException;
	public RetornDoc baixarDoc2(PeticioBaixarDoc peticio) throws RemoteException;
	public RetornDoc baixarVersioDoc(PeticioBaixarVersioDoc peticio) throws RemoteException;
	/**
	 * getVersionesDoc and actualizarDoc both answer with RetornVersioDoc, as does actualizarDocSF,
	 * so the three callers read results of one shape.
	 */
	public RetornVersioDoc getVersionesDoc(PeticioVersioDoc peticio) throws RemoteException;
	public RetornVersioDoc actualizarDoc(PeticioActualizarDoc peticio) throws RemoteException;
	public RetornCercaDoc cercarDocs(PeticioCercaDoc peticio) throws RemoteException;
	public RetornVoid bloquejarDoc(PeticioBloquejarDoc peticio) throws RemoteException;
	public RetornVoid desbloquejarDoc(PeticioDesbloquejarDoc peticio) throws RemoteException;
	public RetornMetaDades getMetaDadesDoc(PeticioGetMetaDadesDoc peticio) throws RemoteException;
	public RetornVoid setMetaDadesDoc(PeticioSetMetaDadesDoc peticio) throws RemoteException;
	public RetornVoid updateMetaDadesDoc(PeticioUpdateMetaDadesDoc peticio) throws RemoteException;
	public RetornIdNouDoc novaPlantilla(PeticioNovaPlantilla peticio) throws RemoteException;
	public RetornVoid marcarPlantillaVigente(PeticioMarcarPlantillaVigente peticio) throws RemoteException;
	public RetornDoc baixarPlantillaVigente(PeticioBaixarPlantillaVigente peticio) throws RemoteException;
	public RetornVoid restituirVersioPlantilla(PeticioRestituirVersioPlantilla peticio) throws RemoteException;
	public RetornNovaCarpetaProcediment novaCarpetaProcediment(PeticioNovaCarpetaProcediment peticio) throws RemoteException;
	/**
	 * Takes the same PeticioNovaCarpetaProcediment type as novaCarpetaProcediment, so one request
	 * object can be passed to both, but this method answers with a RetornBoolean instead of a
	 * RetornNovaCarpetaProcediment.
	 */
	public RetornBoolean existeixCarpetaProcediment(PeticioNovaCarpetaProcediment peticio) throws RemoteException;
	public RetornVoid anularSignaturesDocument(PeticioAnularSignaturesDoc peticio) throws RemoteException;
	public RetornIdNouDoc nouDocProcediment(PeticioNouDocProcediment peticio) throws RemoteException;
	/**
	 * The marcar and remoure methods come in pairs that share a request type: PeticioProcediment
	 * here, PeticioAssumpte for the protected matter pair, and also for tancarProcediment and
	 * reobrirProcediment.
	 */
	public RetornVoid marcarSecretSumari(PeticioProcediment peticio) throws RemoteException;
	public RetornVoid remoureSecretSumari(PeticioProcediment peticio) throws RemoteException;
	public RetornVoid marcarAssumpteProtegit(PeticioAssumpte peticio) throws RemoteException;
	public RetornVoid remoureAssumpteProtegit(PeticioAssumpte peticio) throws RemoteException;
	public RetornVoid tancarProcediment(PeticioProcediment peticio) throws RemoteException;
	public RetornVoid reobrirProcediment(PeticioProcediment peticio) throws RemoteException;
    public RetornVoid updateMetaDadesProcediment(PeticioUpdateMetaDadesProcediment peticio) throws RemoteException;
    public RetornMetaDades getMetaDadesProcediment(PeticioProcediment peticio) throws RemoteException;
	public RetornIdNouDoc desarSignaturaDigital(PeticioDesarSignatura peticio) throws RemoteException;
	public RetornCercaDoc cercarDocSignaturaDigital(PeticioCercaDocSignatura peticio) throws RemoteException;
	public RetornCercaDoc cercarSignaturaDigital(PeticioCercaSignatura peticio) throws RemoteException;
	/**
	 * Overloaded: the second form adds a MetaData array as an extra filter; both return a bare int
	 * rather than a Retorn wrapper.
	 */
	public int ressegellatSignatures(PeticioWrapper peticio) throws RemoteException;
	public int ressegellatSignatures(PeticioWrapper peticio, MetaData[] filtreMetaDades) throws RemoteException;
	public RetornCercaDQL cercaDQL(PeticioCercaDQL peticio) throws RemoteException;
	public RetornVoid grant (PeticioGrant peticio) throws RemoteException;
	/**
	 * Reuses PeticioProcediment, the same request as the closing and reopening methods, while the
	 * filtered variant below needs its own PeticioCercarPerProcediment type.
	 */
	public RetornCercaDoc cercarPerProcediment(PeticioProcediment p) throws RemoteException;
	public RetornCercaDoc cercarPerProcedimentFiltrat(PeticioCercarPerProcediment p) throws RemoteException;
	public RetornCercaDoc cercarPerNIG(PeticioCercarPerNIG p) throws RemoteException;
	public RetornCercaMetaDades cercaMetaDadesPerNIG(PeticioCercaMetaDadesPerNIG p) throws RemoteException;
	public RetornCercaMetaDades cercaMetaDadesPerProcediment(PeticioCercaMetaDadesPerProcediment p) throws RemoteException;
	public RetornCSVDoc cercaCSVDoc(PeticioCSVDoc p) throws RemoteException;
	public RetornCercaCopies cercaCopiaAutentica(PeticioCercaCopiaAutenticaDoc p) throws RemoteException;
	/**
	 * Both logical deletion methods take PeticioEsborratLogicDoc and return RetornVoid, so they
	 * differ only by name at the interface level.
	 */
	public RetornVoid esborratLogicDocument (PeticioEsborratLogicDoc p) throws RemoteException;
	public RetornVoid esborratLogicDocumentCopiesSignatures(PeticioEsborratLogicDoc peticio) throws RemoteException;

	/**
	 * debug and testSearchDocs also declare the checked Exception, so any caller must catch or
	 * rethrow Exception, not only RemoteException; Map and List are raw types, so their contents
	 * are unchecked at compile time.
	 */
	public String debug(Map parametres) throws RemoteException, Exception;
	public List testSearchDocs(String statement, PeticioWrapper p) throws RemoteException, Exception;
	/**
	 * Takes a plain int and returns a RetornDoc, sharing the result type of the download methods.
	 */
	public RetornDoc testResponseGran(int howbig) throws RemoteException;
	/**
	 * Takes a folder name, file name, type and raw byte content as separate arguments rather than
	 * a request object, and reports back as a String.
	 */
	public String testCrearFitxerSharedFolder(String carpeta, String nomFitxer, String tipus, byte[] contingut) throws RemoteException;

	/**
	 * Takes no arguments; the version is returned as a plain String.
	 */
	public String getVersion() throws RemoteException;

	public RetornIdNouDoc nouDocSF(PeticioNouDocSF peticio) throws RemoteException;
	/**
	 * Returns RetornDocSF instead of RetornDoc while accepting the same PeticioBaixarDoc, so
	 * existing download requests can be sent to either method.
	 */
	public RetornDocSF baixarDocSF(PeticioBaixarDoc peticio) throws RemoteException;
	public RetornDocSF baixarVersioDocSF(PeticioBaixarVersioDoc peticio) throws RemoteException;
	public RetornVersioDoc actualizarDocSF(PeticioActualizarDocSF peticio) throws RemoteException;
	/**
	 * Reuses PeticioCSVDoc from cercaCSVDoc and differs only in returning RetornCSVDocSF.
	 */
	public RetornCSVDocSF cercaCSVDocSF(PeticioCSVDoc p) throws RemoteException;
	public RetornIdNouDoc nouDocSolicitudDemandaSF(PeticioNouDocSolicitudDemandaSF peticio) throws RemoteException;
	public RetornIdNouDoc nouDocProcedimentSF(PeticioNouDocProcedimentSF peticio) throws RemoteException;
	/**
	 * esborrarDocSF and existeDocSF take a bare document identifier string instead of a request
	 * object; because esborrarDocSF is void, RemoteException is the only outcome it can report to
	 * the caller.
	 */
	public void esborrarDocSF(String idDocument) throws RemoteException;
	public String existeDocSF(String idDocument) throws RemoteException;

	/**
	 * Takes its own PeticioBaixarDocsMassivaSF request and returns RetornDocsMassiuSF, the one SF
	 * result type shown for many documents at once.
	 */
	public RetornDocsMassiuSF baixarDocsMassiuSF(PeticioBaixarDocsMassivaSF peticio) throws RemoteException;

	public RetornMidaDocs getMidaDocuments(PeticioMidaDocs peticio) throws RemoteException;

	/**
	 * Copying and moving share PeticioCopiarMoureDocsProcediment, but only copying returns a
	 * result object with content (RetornCopiaDocsProcediment); moving returns RetornVoid.
	 */
	public RetornCopiaDocsProcediment copiarDocsProcediment(PeticioCopiarMoureDocsProcediment peticio) throws RemoteException;
	public RetornVoid moureDocsProcediment(PeticioCopiarMoureDocsProcediment peticio) throws RemoteException;
	public RetornVoid esborrarCarpetaProcediment(PeticioEsborrarCarpetaProcediment peticio) throws RemoteException;

    /**
     * getConfig takes no arguments and returns its answer as a String.
     */
    public String getConfig() throws RemoteException;
    /**
     * Unlike cercaDQL, which uses typed request and result objects, dql takes a raw Map and
     * returns a String, and it declares only RemoteException, unlike debug.
     */
    public String dql(Map params) throws RemoteException;

}
