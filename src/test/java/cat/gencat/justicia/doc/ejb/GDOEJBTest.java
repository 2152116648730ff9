package cat.gencat.justicia.doc.ejb;

import static org.junit.Assert.*;

import cat.gencat.justicia.doc.model.xmlbeans.*;

import java.nio.file.*;
import java.util.*;

import javax.naming.InitialContext;

import org.apache.xmlbeans.*;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

/** Una prova per feina, per OpenEJB incrustat com un client remot. */
public class GDOEJBTest
{
	static GDOEJBRemote gdo;

	@BeforeClass
	public static void inici() throws Exception
	{
		System.setProperty("gdo.sharedFolder", Files.createTempDirectory("sf").toString());
		Properties p = new Properties();
		p.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		gdo = ((GDOEJBRemoteHome) new InitialContext(p).lookup("GDOEJBRemoteHome")).create();
	}

	static void refusat(ThrowingRunnable crida) { assertThrows(java.rmi.RemoteException.class, crida); }

	/** Petició de l'usuari u amb els atributs en XML; un document nou té contingut i metadada csv iguals al nom. */
	@SuppressWarnings("unchecked")
	static <T> T p(SchemaType tipus, String atributs) throws XmlException
	{
		T p = (T) XmlBeans.getContextTypeLoader().parse("<xml-fragment usuari='u' " + atributs + "/>", tipus, null);
		if (p instanceof PeticioNouDoc n)
		{
			n.setContingut(n.getNom().getBytes());
			n.addNewMetaDades().setNom("csv");
			n.getMetaDadesArray(0).setValor(n.getNom());
		}
		return p;
	}

	static String id(String nom) throws Exception { return gdo.nouDoc(p(PeticioNouDoc.type, "nom='" + nom + "'")).getIdDocument(); }

	static String docProcediment(String codi) throws Exception
	{
		gdo.novaCarpetaProcediment(p(PeticioNovaCarpetaProcediment.type, "procediment='" + codi + "'"));
		return gdo.nouDocProcediment(p(PeticioNouDocProcediment.type, "nom='d' procediment='" + codi + "'")).getIdDocument();
	}

	@Test
	public void documents() throws Exception
	{
		gdo.novaUnitatFuncional(p(PeticioUnitatFuncional.type, "codi='U'"));
		PeticioMidaDocs m = p(PeticioMidaDocs.type, "");
		m.setIdDocumentArray(new String[] { gdo.nouDoc(p(PeticioNouDoc.type, "nom='acta' unitatFuncional='U'")).getIdDocument(), id("sentencia") });
		assertArrayEquals(new long[] { 4, 9 }, gdo.getMidaDocuments(m).getMidaArray());
		assertEquals("sentencia", gdo.baixarDoc(p(PeticioBaixarDoc.type, "idDocument='" + m.getIdDocumentArray(1) + "'")).getMetaDadesArray(0).getValor());
		refusat(() -> gdo.nouDoc(p(PeticioNouDoc.type, "nom='acta' unitatFuncional='X'")));
	}

	@Test
	public void versionsBloquejos() throws Exception
	{
		String a = id("v");
		PeticioActualizarDoc p = p(PeticioActualizarDoc.type, "idDocument='" + a + "'");
		assertArrayEquals(new int[] { 1, 2 }, gdo.actualizarDoc(p).getVersioArray());
		gdo.bloquejarDoc(p(PeticioBloquejarDoc.type, "idDocument='" + a + "'"));
		p.setUsuari("altre");
		refusat(() -> gdo.actualizarDoc(p));
	}

	@Test
	public void metaDadesCerca() throws Exception
	{
		String a = id("m");
		gdo.setMetaDadesDoc(p(PeticioSetMetaDadesDoc.type, "idDocument='" + id("m") + "'"));
		PeticioCercaDoc c = p(PeticioCercaDoc.type, "");
		c.setMetaDadesArray(gdo.baixarDoc(p(PeticioBaixarDoc.type, "idDocument='" + a + "'")).getMetaDadesArray());
		assertEquals(List.of(a), gdo.cercarDocs(c).getIdDocumentList());
		gdo.esborratLogicDocument(p(PeticioEsborratLogicDoc.type, "idDocument='" + a + "'"));
		refusat(() -> gdo.getMetaDadesDoc(p(PeticioGetMetaDadesDoc.type, "idDocument='" + a + "'")));
	}

	@Test
	public void plantilles() throws Exception
	{
		String a = "idDocument='" + gdo.novaPlantilla(p(PeticioNovaPlantilla.type, "nom='P'")).getIdDocument() + "'";
		refusat(() -> gdo.baixarPlantillaVigente(p(PeticioBaixarPlantillaVigente.type, "nom='P'")));
		gdo.marcarPlantillaVigente(p(PeticioMarcarPlantillaVigente.type, a));
		gdo.restituirVersioPlantilla(p(PeticioRestituirVersioPlantilla.type, a + " versio='1'"));
		assertEquals(2, gdo.baixarPlantillaVigente(p(PeticioBaixarPlantillaVigente.type, "nom='P'")).getVersio());
	}

	@Test
	public void carpetes() throws Exception
	{
		docProcediment("C");
		refusat(() -> docProcediment("C"));
		gdo.tancarProcediment(p(PeticioProcediment.type, "procediment='C'"));
		refusat(() -> gdo.nouDocProcediment(p(PeticioNouDocProcediment.type, "nom='d' procediment='C'")));
	}

	@Test
	public void acces() throws Exception
	{
		PeticioBaixarDoc b = p(PeticioBaixarDoc.type, "idDocument='" + docProcediment("A") + "'");
		gdo.marcarSecretSumari(p(PeticioProcediment.type, "procediment='A'"));
		refusat(() -> gdo.baixarDoc(b));
		gdo.grant(p(PeticioGrant.type, "procediment='A' usuariAutoritzat='u'"));
		gdo.baixarDoc(b);
	}

	@Test
	public void cercaCopiaTrasllat() throws Exception
	{
		PeticioCopiarMoureDocsProcediment m = p(PeticioCopiarMoureDocsProcediment.type, "procedimentDesti='T2'");
		m.addIdDocument(docProcediment("T1"));
		docProcediment("T2");
		gdo.copiarDocsProcediment(m);
		gdo.moureDocsProcediment(m);
		assertEquals(3, gdo.cercarPerProcediment(p(PeticioProcediment.type, "procediment='T2'")).sizeOfIdDocumentArray());
		refusat(() -> gdo.moureDocsProcediment(p(PeticioCopiarMoureDocsProcediment.type, "procedimentDesti='X'")));
	}

	@Test
	public void signatures() throws Exception
	{
		PeticioDesarSignatura s = p(PeticioDesarSignatura.type, "idDocument='" + id("s") + "'");
		gdo.desarSignaturaDigital(s);
		gdo.desarSignaturaDigital(s);
		assertEquals(2, gdo.ressegellatSignatures(s, gdo.cercaCSVDoc(p(PeticioCSVDoc.type, "csv='s'")).getMetaDadesArray()));
		refusat(() -> gdo.cercaCSVDoc(p(PeticioCSVDoc.type, "csv='x'")));
	}

	@Test
	public void sharedFolder() throws Exception
	{
		String a = gdo.nouDocSF(p(PeticioNouDocSF.type, "nom='f'")).getIdDocument();
		assertEquals("f", Files.readString(Paths.get(gdo.existeDocSF(a))));
		gdo.esborrarDocSF(a);
		refusat(() -> gdo.esborrarDocSF(a));
	}

	@Test
	public void dql() throws Exception
	{
		id("q");
		id("q");
		assertEquals(2, gdo.cercaDQL(p(PeticioCercaDQL.type, "dql=\"select r_object_id from dm_document where object_name = 'q'\"")).sizeOfFilaArray());
		refusat(() -> gdo.cercaDQL(p(PeticioCercaDQL.type, "dql='selec'")));
	}
}
