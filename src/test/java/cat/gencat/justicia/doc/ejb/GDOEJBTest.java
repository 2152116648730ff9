/*
 * Tests the bean through OpenEJB's local container, reached via its remote home, with the shared
 * folder under target/sf. Requests are built by parsing XML fragments that always carry
 * usuari='u'. Most tests run a successful path and then one call that must be refused, observed as
 * RemoteException.
 */
package cat.gencat.justicia.doc.ejb;

import static org.junit.Assert.*;

import cat.gencat.justicia.doc.model.xmlbeans.*;

import java.nio.file.*;
import javax.naming.*;

import org.apache.xmlbeans.*;
import org.junit.*;
import org.junit.function.*;

public class GDOEJBTest
{
	static GDOEJBRemote gdo;

	@BeforeClass
	public static void inici() throws Exception
	{
		System.setProperty("gdo.sharedFolder", "target/sf");
		System.setProperty("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		gdo = ((GDOEJBRemoteHome) new InitialContext().lookup("GDOEJBRemoteHome")).create();
	}

	/**
	 * Failures raised in the bean reach the remote client as RemoteException.
	 */
	static void refusat(ThrowingRunnable crida) { assertThrows(java.rmi.RemoteException.class, crida); }

	static <T> T p(SchemaType tipus, String atributs) throws XmlException
	{
		// An argument without "=" is taken as a document id: "abc" gives usuari='u'
		// idDocument='abc', while "nom='acta'" is used as written.
		T p = (T) XmlBeans.getContextTypeLoader().parse("<xml-fragment usuari='u' " + (atributs.contains("=") ? atributs : "idDocument='" + atributs + "'") + "/>", tipus, null);
		if (p instanceof PeticioNouDoc n)
			n.setContingut(n.getNom().getBytes());
		return p;
	}

	static String id(String atributs) throws Exception { return gdo.nouDoc(p(PeticioNouDoc.type, atributs)).getIdDocument(); }

	static PeticioNovaCarpetaProcediment carpeta(String codi) throws Exception
	{
		PeticioNovaCarpetaProcediment c = p(PeticioNovaCarpetaProcediment.type, "procediment='" + codi + "'");
		gdo.novaCarpetaProcediment(c);
		return c;
	}

	@Test
	public void documents() throws Exception
	{
		gdo.novaUnitatFuncional(p(PeticioUnitatFuncional.type, "codi='U'"));
		PeticioMidaDocs m = p(PeticioMidaDocs.type, "");
		m.setIdDocumentArray(new String[] { id("nom='acta' unitatFuncional='U'"), gdo.nouDocSolicitudDemanda(p(PeticioNouDocSolicitudDemanda.type, "nom='sentencia' numSolicitud='7'")).getIdDocument() });
		// Sizes equal the name lengths: "acta" is 4 bytes and "sentencia" 9.
		assertArrayEquals(new long[] { 4, 9 }, gdo.getMidaDocuments(m).getMidaArray());
		// numSolicitud is the document's only metadata row, so it sits at index 0.
		assertEquals("7", gdo.baixarDoc(p(PeticioBaixarDoc.type, m.getIdDocumentArray(1))).getMetaDadesArray(0).getValor());
		refusat(() -> id("nom='acta' unitatFuncional='X'"));
	}

	@Test
	public void versionsBloquejos() throws Exception
	{
		PeticioActualizarDoc p = p(PeticioActualizarDoc.type, id("nom='v'"));
		gdo.bloquejarDoc(p(PeticioBloquejarDoc.type, p.getIdDocument()));
		// Lock and update both come from user u, so the update is allowed and versions 1 and 2
		// exist.
		assertEquals(2, gdo.actualizarDoc(p).sizeOfVersioArray());
		p.setUsuari("altre");
		// The document stays locked by u, so the same update from altre is refused.
		refusat(() -> gdo.actualizarDoc(p));
	}

	@Test
	public void metaDadesCerca() throws Exception
	{
		PeticioCercaDoc c = p(PeticioCercaDoc.type, "");
		c.setMetaDadesArray(gdo.getMetaDadesDoc(p(PeticioGetMetaDadesDoc.type, gdo.nouDocSolicitudDemanda(p(PeticioNouDocSolicitudDemanda.type, "nom='m' numSolicitud='m'")).getIdDocument())).getMetaDadesArray());
		gdo.setMetaDadesDoc(p(PeticioSetMetaDadesDoc.type, gdo.cercarDocs(c).getIdDocumentArray(0)));
		// Replacing metadata with an empty list removes numSolicitud, so the same search no longer
		// finds the document.
		assertEquals(0, gdo.cercarDocs(c).sizeOfIdDocumentArray());
		refusat(() -> gdo.esborratLogicDocument(p(PeticioEsborratLogicDoc.type, "x")));
	}

	@Test
	public void plantilles() throws Exception
	{
		var a = gdo.novaPlantilla(p(PeticioNovaPlantilla.type, "nom='P'")).getIdDocument();
		gdo.marcarPlantillaVigente(p(PeticioMarcarPlantillaVigente.type, a));
		assertEquals(a, gdo.baixarPlantillaVigente(p(PeticioBaixarPlantillaVigente.type, "nom='P'")).getIdDocument());
		refusat(() -> gdo.baixarPlantillaVigente(p(PeticioBaixarPlantillaVigente.type, "nom='Q'")));
	}

	@Test
	public void carpetes() throws Exception
	{
		var c = carpeta("C");
		// Once C is closed, new documents in it are refused.
		gdo.tancarProcediment(c);
		refusat(() -> gdo.nouDocProcediment(p(PeticioNouDocProcediment.type, "nom='d' procediment='C'")));
	}

	@Test
	public void acces() throws Exception
	{
		var c = carpeta("A");
		PeticioBaixarDoc b = p(PeticioBaixarDoc.type, gdo.nouDocProcediment(p(PeticioNouDocProcediment.type, "nom='d' procediment='A'")).getIdDocument());
		// With secretSumari set and no grant for u, both the download and the metadata search are
		// refused.
		gdo.marcarSecretSumari(c);
		refusat(() -> gdo.baixarDoc(b));
		refusat(() -> gdo.cercaMetaDadesPerProcediment(p(PeticioCercaMetaDadesPerProcediment.type, "procediment='A'")));
	}

	@Test
	public void cercaCopiaTrasllat() throws Exception
	{
		var c = carpeta("T");
		PeticioCopiarMoureDocsProcediment m = p(PeticioCopiarMoureDocsProcediment.type, "procediment='T' procedimentDesti='T'");
		m.addIdDocument(id("nom='c'"));
		gdo.copiarDocsProcediment(m);
		gdo.moureDocsProcediment(m);
		// The copy and the moved original both sit in T, giving two documents.
		assertEquals(2, gdo.cercarPerProcediment(m).sizeOfIdDocumentArray());
		refusat(() -> gdo.novaCarpetaProcediment(c));
	}

	@Test
	public void signatures() throws Exception
	{
		PeticioDesarSignatura s = p(PeticioDesarSignatura.type, id("nom='s'"));
		gdo.desarSignaturaDigital(s);
		// Counts every signature in the shared database; here only the one just stored.
		assertEquals(1, gdo.ressegellatSignatures(s));
		refusat(() -> gdo.cercaCSVDoc(p(PeticioCSVDoc.type, "csv='x'")));
	}

	@Test
	public void sharedFolder() throws Exception
	{
		var a = gdo.nouDocSF(p(PeticioNouDocSF.type, "nom='f'")).getIdDocument();
		// The file holds the name "f", the content p set for the request.
		assertEquals("f", Files.readString(Paths.get(gdo.existeDocSF(a))));
		gdo.esborrarDocSF(a);
		// The rows are gone after the first delete, so the second is refused.
		refusat(() -> gdo.esborrarDocSF(a));
		refusat(() -> gdo.testCrearFitxerSharedFolder("..", "f", "txt", new byte[0]));
	}

	@Test
	public void dql() throws Exception
	{
		id("nom='q'");
		assertEquals(1, gdo.cercaDQL(p(PeticioCercaDQL.type, "dql=\"select * from dm_document where object_name = 'q'\"")).sizeOfFilaArray());
		refusat(() -> gdo.cercaDQL(p(PeticioCercaDQL.type, "dql='selec'")));
		// A delete has no result set, and the bean runs it through executeQuery, which the test
		// expects to fail.
		refusat(() -> gdo.testSearchDocs("delete from gdo_contingut", null));
	}
}
