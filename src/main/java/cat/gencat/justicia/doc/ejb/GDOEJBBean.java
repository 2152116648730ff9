/*
 * Stores documents, their numbered content versions and name/value metadata in three SQL tables,
 * and can keep content as files in a folder named by the system property gdo.sharedFolder. Every
 * statement runs through files, which opens a connection per call, binds positional parameters and
 * returns rows as maps keyed by lower-cased column label. Metadata rows also serve as records for
 * functional units (id "unitat:" + code), procedures (id = procedure code) and per-user grants (id
 * "grant:" + procedure). Reads go through document(id, usuari), which rejects deleted ids and
 * blocks users without a grant from protected procedures; content updates and lock changes also
 * check the lock owner. Document deletion is a flag on i_is_deleted, except in esborrarDocSF,
 * which removes rows and files.
 */
package cat.gencat.justicia.doc.ejb;

import cat.gencat.justicia.doc.model.xmlbeans.*;

import java.nio.file.*;
import java.sql.*;
import java.util.*;

import javax.annotation.*;
import javax.ejb.*;
import javax.sql.DataSource;

/** Bean de sessió de GDO. */
@Stateless(name = "GDOEJB")
@RemoteHome(GDOEJBRemoteHome.class)
public class GDOEJBBean implements GDORemoteIface
{
	/**
	 * Holds all three tables; each call to files takes a fresh connection from it.
	 */
	@Resource
	private DataSource repositori;

	/**
	 * Runs after construction; "if not exists" lets it run for every bean instance. dm_document
	 * has one row per document (current version, lock owner, deleted flag, kind in i_tipus such as
	 * doc, plantilla, vigent or signatura, procedure, original id), gdo_contingut one row per (id,
	 * version), and gdo_metadada has no key, so repeated names are handled by delete-then-insert
	 * in metaDades.
	 */
	@PostConstruct
	public void crearTaules()
	{
		for (var taula : new String[] { "dm_document (r_object_id varchar(99) primary key, object_name varchar(999), a_content_type varchar(99), r_version int, r_lock_owner varchar(99), i_is_deleted boolean default false, i_tipus varchar(20), i_procediment varchar(99), i_original varchar(99))", "gdo_contingut (r_object_id varchar(99), versio int, contingut longvarbinary, primary key (r_object_id, versio))", "gdo_metadada (r_object_id varchar(99), nom varchar(99), valor varchar(9999))" })
			files("create table if not exists " + taula);
	}

	/**
	 * Wraps any exception, EJBException included, in a new EJBException carrying only the message,
	 * so the cause and its stack trace are not passed on.
	 */
	private static <T> T fer(java.util.concurrent.Callable<T> accio)
	{
		try
		{
			return accio.call();
		}
		catch (Exception e)
		{
			throw new EJBException(e.getMessage());
		}
	}

	/**
	 * Aborts the current call with the given message whenever a precondition fails.
	 */
	private static void comprova(boolean correcte, String missatge)
	{
		if (!correcte)
			throw new EJBException(missatge);
	}

	private List<Map<String, Object>> files(String sql, Object... parametres) { return files(false, sql, parametres); }

	/**
	 * With consulta true, executeQuery is used, so the statement must yield a result set;
	 * otherwise execute is used and rows are read only when it reports one, so DDL, insert, update
	 * and delete return an empty list. LinkedHashMap keeps column order, which valor and ids rely
	 * on to take the first column.
	 */
	private List<Map<String, Object>> files(boolean consulta, String sql, Object... parametres)
	{
		return fer(() ->
		{
			try (Connection c = repositori.getConnection(); PreparedStatement s = c.prepareStatement(sql))
			{
				for (int i = 0; i < parametres.length; i++)
					s.setObject(i + 1, parametres[i]);
				var retorn = new ArrayList<Map<String, Object>>();
				// The nested conditional reads as consulta ? executeQuery() : (execute() ?
				// getResultSet() : null).
				for (ResultSet r = consulta ? s.executeQuery() : s.execute() ? s.getResultSet() : null; r != null && r.next();)
				{
					var fila = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
						fila.put(r.getMetaData().getColumnLabel(i).toLowerCase(), r.getObject(i));
					retorn.add(fila);
				}
				return retorn;
			}
		});
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows; unitat, tancat
	 * and existeixCarpetaProcediment use that null as "does not exist".
	 */
	private Object valor(String sql, Object... parametres) { return files(sql, parametres).stream().findFirst().map(f -> f.values().iterator().next()).orElse(null); }
	private List<String> ids(String sql, Object... parametres) { return files(sql, parametres).stream().map(f -> (String) f.values().iterator().next()).toList(); }

	private static MetaData md(String nom, String valor)
	{
		var m = MetaData.Factory.newInstance();
		m.setNom(nom);
		m.setValor(valor);
		return m;
	}

	/**
	 * Appends each element's toString plus a newline, e.g. two rows give "{a=1}\n{b=2}\n".
	 */
	private static String linies(Collection<?> elements)
	{
		var retorn = new StringBuilder();
		elements.forEach(e -> retorn.append(e).append('\n'));
		return retorn.toString();
	}

	private static RetornVoid buit() { return RetornVoid.Factory.newInstance(); }
	private static RetornCercaDoc llista(List<String> ids) { return llista(RetornCercaDoc.Factory.newInstance(), ids); }

	/**
	 * Generic so callers passing a subtype such as RetornCopiaDocsProcediment get that type back.
	 */
	private static <T extends RetornCercaDoc> T llista(T retorn, List<String> ids)
	{
		retorn.setIdDocumentArray(ids.toArray(new String[0]));
		return retorn;
	}

	/**
	 * Checks only existence: a flagged-deleted row counts as missing, and no access rule is
	 * applied.
	 */
	private Map<String, Object> fila(String id)
	{
		var f = files("select * from dm_document where not i_is_deleted and r_object_id = ?", id);
		comprova(!f.isEmpty(), "Document inexistent: " + id);
		return f.get(0);
	}

	private Map<String, Object> document(PeticioDoc p) { return document(p.getIdDocument(), p.getUsuari()); }

	/**
	 * Runs the existence and access checks and drops the row, for callers that need only the
	 * validated id.
	 */
	private String id(PeticioDoc p)
	{
		document(p);
		return p.getIdDocument();
	}

	/**
	 * Access is denied when the document's procedure has secretSumari or assumpteProtegit set to
	 * "true" and no row named after the user exists under "grant:" + procedure. Example: procedure
	 * A with secretSumari true refuses user u until grant adds the row (grant:A, u, true).
	 * Documents with no procedure compare r_object_id with null, match nothing and pass.
	 */
	private Map<String, Object> document(String id, String usuari)
	{
		var d = fila(id);
		var p = (String) d.get("i_procediment");
		comprova(ids("select nom from gdo_metadada where r_object_id = ? and nom in ('secretSumari', 'assumpteProtegit') and valor = 'true' and not exists (select 1 from gdo_metadada where r_object_id = ? and nom = ?)", p, "grant:" + p, usuari).isEmpty(), "Accés denegat: " + id);
		return d;
	}

	/**
	 * Allows the call when the document is unlocked or locked by the requesting user.
	 */
	private Map<String, Object> lliure(PeticioDoc p)
	{
		var d = document(p);
		var propietari = d.get("r_lock_owner");
		comprova(propietari == null || propietari.equals(p.getUsuari()), "Document bloquejat per " + propietari);
		return d;
	}

	/**
	 * condicio must hold exactly one placeholder, bound to the request id after it passes the
	 * access check; it may then match other rows through i_original.
	 */
	private RetornVoid esborrar(PeticioDoc p, String condicio)
	{
		files("update dm_document set i_is_deleted = true where " + condicio, id(p));
		return buit();
	}

	/**
	 * Locking and unlocking both go through lliure, so only the holder can unlock or re-lock a
	 * locked document; unlocking stores null.
	 */
	private RetornVoid bloqueig(PeticioDoc p, String propietari)
	{
		lliure(p);
		files("update dm_document set r_lock_owner = ? where r_object_id = ?", propietari, p.getIdDocument());
		return buit();
	}

	private MetaData[] metaDades(String id) { return files("select nom, valor from gdo_metadada where r_object_id = ? order by nom", id).stream().map(f -> md((String) f.get("nom"), (String) f.get("valor"))).toArray(MetaData[]::new); }

	private RetornMetaDades retornMetaDades(String id)
	{
		var retorn = RetornMetaDades.Factory.newInstance();
		retorn.setMetaDadesArray(metaDades(id));
		return retorn;
	}

	/**
	 * With substituir, all rows of the id are removed first; otherwise each name is deleted then
	 * inserted, so a name given twice keeps its last value.
	 */
	private RetornVoid metaDades(String id, boolean substituir, MetaData... metaDades)
	{
		if (substituir)
			files("delete from gdo_metadada where r_object_id = ?", id);
		for (var m : metaDades)
		{
			files("delete from gdo_metadada where r_object_id = ? and nom = ?", id, m.getNom());
			files("insert into gdo_metadada values (?, ?, ?)", id, m.getNom(), m.getValor());
		}
		return buit();
	}

	/**
	 * A unit exists when any metadata row has the id "unitat:" + code.
	 */
	private Object unitat(String codi) { return valor("select nom from gdo_metadada where r_object_id = ?", "unitat:" + codi); }
	private static Path carpeta() { return Paths.get(System.getProperty("gdo.sharedFolder")); }
	/**
	 * Content file name is id.version, e.g. "abc.2" for version 2.
	 */
	private static Path fitxer(Object id, Object versio) { return carpeta().resolve(id + "." + versio); }
	/**
	 * Rejects paths that normalize outside the shared folder, e.g. folder/../f.txt, then creates
	 * missing parent folders and returns the written path.
	 */
	private static String escriure(Path fitxer, byte[] contingut)
	{
		comprova(fitxer.normalize().startsWith(carpeta().normalize()), "Fora de la carpeta: " + fitxer);
		return fer(() -> Files.write(Files.createDirectories(fitxer.getParent()).resolve(fitxer.getFileName()), contingut)).toString();
	}

	/**
	 * A null content column marks a version whose bytes live in the shared-folder file id.version.
	 */
	private byte[] contingut(String id, int versio)
	{
		var f = files("select contingut from gdo_contingut where r_object_id = ? and versio = ?", id, versio);
		comprova(!f.isEmpty(), "Versió inexistent: " + versio);
		var c = (byte[]) f.get(0).get("contingut");
		return c != null ? c : fer(() -> Files.readAllBytes(fitxer(id, versio)));
	}

	/**
	 * Null content is stored as an empty array; in folder mode the file is written first and the
	 * column gets null, which is how contingut picks the file.
	 */
	private void desarContingut(String id, int versio, byte[] contingut, boolean sf)
	{
		byte[] c = contingut == null ? new byte[0] : contingut;
		if (sf)
			escriure(fitxer(id, versio), c);
		files("insert into gdo_contingut values (?, ?, ?)", id, versio, sf ? null : c);
	}

	/**
	 * Checks the name, the unit and that the procedure is open before inserting; the new row
	 * starts at version 1, a_content_type comes from the request's tipus and i_tipus from the
	 * tipus argument.
	 */
	private RetornIdNouDoc nou(PeticioNouDoc p, String tipus, String procediment, String original, boolean sf)
	{
		comprova(p.getNom() != null && !p.getNom().isEmpty(), "Document sense nom");
		comprova(p.getUnitatFuncional() == null || unitat(p.getUnitatFuncional()) != null, "Unitat inexistent");
		if (procediment != null)
			obert(procediment);
		var id = UUID.randomUUID().toString();
		files("insert into dm_document values (?, ?, ?, 1, null, false, ?, ?, ?)", id, p.getNom(), p.getTipus(), tipus, procediment, original);
		desarContingut(id, 1, p.getContingut(), sf);
		metaDades(id, false, p.getMetaDadesArray());
		// Written after the request metadata, so it overrides any request entry also named
		// numSolicitud.
		if (p instanceof PeticioNouDocSolicitudDemanda s)
			metaDades(id, false, md("numSolicitud", s.getNumSolicitud()));
		var retorn = RetornIdNouDoc.Factory.newInstance();
		retorn.setIdDocument(id);
		return retorn;
	}

	private <T extends RetornDoc> T omplir(T retorn, Map<String, Object> d)
	{
		retorn.setIdDocument((String) d.get("r_object_id"));
		retorn.setNom((String) d.get("object_name"));
		retorn.setTipus((String) d.get("a_content_type"));
		retorn.setVersio((Integer) d.get("r_version"));
		retorn.setMetaDadesArray(metaDades(retorn.getIdDocument()));
		return retorn;
	}

	/**
	 * versio 0 or less keeps the current version from the row; a positive value selects that
	 * version, and a missing one fails in contingut.
	 */
	private <T extends RetornDoc> T baixar(T retorn, String id, String usuari, int versio)
	{
		omplir(retorn, document(id, usuari));
		if (versio > 0)
			retorn.setVersio(versio);
		retorn.setContingut(contingut(id, retorn.getVersio()));
		return retorn;
	}

	private <T extends RetornDoc> T primer(T retorn, List<String> ids, String usuari, String missatge)
	{
		// Takes the first id only after checking the list is not empty, with missatge as the
		// error.
		comprova(!ids.isEmpty(), missatge);
		return baixar(retorn, ids.get(0), usuari, 0);
	}

	private RetornVersioDoc versions(String id)
	{
		var retorn = RetornVersioDoc.Factory.newInstance();
		retorn.setVersioArray(files("select versio from gdo_contingut where r_object_id = ? order by versio", id).stream().mapToInt(f -> (Integer) f.get("versio")).toArray());
		return retorn;
	}

	/**
	 * The new version is the current one plus one, e.g. 1 becomes 2 and the result lists [1, 2];
	 * the storage mode is chosen per call, so versions of one document can be split between
	 * database and folder.
	 */
	private RetornVersioDoc actualitzar(PeticioDoc p, byte[] contingut, boolean sf)
	{
		int versio = (Integer) lliure(p).get("r_version") + 1;
		files("update dm_document set r_version = ? where r_object_id = ?", versio, p.getIdDocument());
		desarContingut(p.getIdDocument(), versio, contingut, sf);
		return versions(p.getIdDocument());
	}

	private List<String> cerca(MetaData[] filtre, String condicio, Object... parametres)
	{
		// Excludes deleted rows and signatures; callers pass "true" when they need no extra
		// condition.
		var sql = "select r_object_id from dm_document d where not i_is_deleted and i_tipus <> 'signatura' and " + condicio;
		var valors = new ArrayList<Object>(Arrays.asList(parametres));
		// Each filter entry adds one exists clause requiring that exact name and value; its two
		// values are appended after parametres, matching the placeholder order in the SQL.
		for (var m : filtre == null ? new MetaData[0] : filtre)
		{
			sql += " and exists (select 1 from gdo_metadada m where m.r_object_id = d.r_object_id and m.nom = ? and m.valor = ?)";
			valors.add(m.getNom());
			valors.add(m.getValor());
		}
		return ids(sql, valors.toArray());
	}

	private List<String> signatures(String id) { return ids("select r_object_id from dm_document where not i_is_deleted and i_tipus = 'signatura' and i_original = ?", id); }
	private <T extends RetornDoc> T csv(T retorn, PeticioCSVDoc p) { return primer(retorn, cerca(new MetaData[] { md("csv", p.getCsv()) }, "true"), p.getUsuari(), "CSV inexistent: " + p.getCsv()); }

	/**
	 * A procedure exists only if it has a "tancat" row; any value other than "true" counts as
	 * open.
	 */
	private boolean tancat(String procediment)
	{
		var tancat = valor("select valor from gdo_metadada where nom = 'tancat' and r_object_id = ?", procediment);
		comprova(tancat != null, "Procediment inexistent: " + procediment);
		return "true".equals(tancat);
	}

	private void obert(String procediment) { comprova(!tancat(procediment), "Procediment tancat: " + procediment); }

	/**
	 * Requires the procedure to exist but not to be open, then upserts the given names.
	 */
	private RetornVoid marca(PeticioProcediment p, MetaData... metaDades)
	{
		tancat(p.getProcediment());
		return metaDades(p.getProcediment(), false, metaDades);
	}

	/**
	 * Each id is resolved with the access check, so one refused document makes the whole call
	 * fail.
	 */
	private RetornCercaMetaDades cercaMetaDades(RetornCercaDoc documents, String usuari)
	{
		var retorn = RetornCercaMetaDades.Factory.newInstance();
		for (var id : documents.getIdDocumentArray())
			omplir(retorn.addNewDocument(), document(id, usuari));
		return retorn;
	}

	/**
	 * Creates the unit record as a single "nom" row under "unitat:" + code; an existing code is
	 * refused.
	 */
	public RetornVoid novaUnitatFuncional(PeticioUnitatFuncional p)
	{
		comprova(unitat(p.getCodi()) == null, "Unitat duplicada: " + p.getCodi());
		return metaDades("unitat:" + p.getCodi(), false, md("nom", p.getNom()));
	}

	public RetornIdNouDoc nouDoc(PeticioNouDoc p) { return nou(p, "doc", null, null, false); }
	public RetornIdNouDoc nouDoc2(PeticioNouDoc p) { return nouDoc(p); }
	public RetornIdNouDoc nouDocSolicitudDemanda(PeticioNouDocSolicitudDemanda p) { return nouDoc(p); }
	public RetornDoc baixarDoc(PeticioBaixarDoc p) { return baixar(RetornDoc.Factory.newInstance(), p.getIdDocument(), p.getUsuari(), 0); }
	public RetornDoc baixarDoc2(PeticioBaixarDoc p) { return baixarDoc(p); }

	/**
	 * Size of each document's current version, in request order, after the access check.
	 */
	public RetornMidaDocs getMidaDocuments(PeticioMidaDocs p)
	{
		var retorn = RetornMidaDocs.Factory.newInstance();
		for (var id : p.getIdDocumentArray())
			retorn.addMida(contingut(id, (Integer) document(id, p.getUsuari()).get("r_version")).length);
		return retorn;
	}

	public RetornVersioDoc actualizarDoc(PeticioActualizarDoc p) { return actualitzar(p, p.getContingut(), false); }

	public RetornVersioDoc getVersionesDoc(PeticioVersioDoc p) { return versions(id(p)); }

	public RetornDoc baixarVersioDoc(PeticioBaixarVersioDoc p) { return baixar(RetornDoc.Factory.newInstance(), p.getIdDocument(), p.getUsuari(), p.getVersio()); }
	public RetornVoid bloquejarDoc(PeticioBloquejarDoc p) { return bloqueig(p, p.getUsuari()); }
	public RetornVoid desbloquejarDoc(PeticioDesbloquejarDoc p) { return bloqueig(p, null); }

	public RetornMetaDades getMetaDadesDoc(PeticioGetMetaDadesDoc p) { return retornMetaDades(id(p)); }

	private RetornVoid desarMetaDades(PeticioSetMetaDadesDoc p, boolean substituir) { return metaDades(id(p), substituir, p.getMetaDadesArray()); }

	public RetornVoid setMetaDadesDoc(PeticioSetMetaDadesDoc p) { return desarMetaDades(p, true); }
	public RetornVoid updateMetaDadesDoc(PeticioUpdateMetaDadesDoc p) { return desarMetaDades(p, false); }
	public RetornCercaDoc cercarDocs(PeticioCercaDoc p) { return llista(cerca(p.getMetaDadesArray(), "true")); }

	public RetornVoid esborratLogicDocument(PeticioEsborratLogicDoc p) { return esborrar(p, "r_object_id = ?"); }

	public RetornIdNouDoc novaPlantilla(PeticioNovaPlantilla p) { return nou(p, "plantilla", null, null, false); }

	/**
	 * Every other template or current template with the same name becomes plantilla; the chosen
	 * row becomes vigent only if it is already one of those two kinds.
	 */
	public RetornVoid marcarPlantillaVigente(PeticioMarcarPlantillaVigente p)
	{
		var d = document(p);
		files("update dm_document set i_tipus = case when r_object_id = ? then 'vigent' else 'plantilla' end where i_tipus in ('plantilla', 'vigent') and object_name = ?", p.getIdDocument(), d.get("object_name"));
		return buit();
	}

	public RetornDoc baixarPlantillaVigente(PeticioBaixarPlantillaVigente p) { return primer(RetornDoc.Factory.newInstance(), cerca(null, "i_tipus = 'vigent' and object_name = ?", p.getNom()), p.getUsuari(), "Cap plantilla vigent: " + p.getNom()); }

	/**
	 * Reads the old version's bytes and saves them as a new version in the database, even if the
	 * old one was in the folder.
	 */
	public RetornVoid restituirVersioPlantilla(PeticioRestituirVersioPlantilla p)
	{
		actualitzar(p, contingut(id(p), p.getVersio()), false);
		return buit();
	}

	public RetornNovaCarpetaProcediment novaCarpetaProcediment(PeticioNovaCarpetaProcediment p)
	{
		var codi = p.getProcediment();
		comprova(!existeixCarpetaProcediment(p).getValor(), "Procediment duplicat: " + codi);
		metaDades(codi, false, p.getMetaDadesArray());
		// Written after the request metadata, so these four fixed values override same-named
		// request entries; the procedure code is also returned as the folder id.
		metaDades(codi, false, md("nig", p.getNig()), md("tancat", "false"), md("secretSumari", "false"), md("assumpteProtegit", "false"));
		var retorn = RetornNovaCarpetaProcediment.Factory.newInstance();
		retorn.setIdCarpeta(codi);
		return retorn;
	}

	public RetornBoolean existeixCarpetaProcediment(PeticioNovaCarpetaProcediment p)
	{
		var retorn = RetornBoolean.Factory.newInstance();
		// True when any metadata row uses the code as its id.
		retorn.setValor(valor("select nom from gdo_metadada where r_object_id = ?", p.getProcediment()) != null);
		return retorn;
	}

	public RetornIdNouDoc nouDocProcediment(PeticioNouDocProcediment p) { return nou(p, "doc", p.getProcediment(), null, false); }

	/**
	 * Needs the procedure to exist (open or closed) and hold no live non-signature document; then
	 * removes its record and its grant rows.
	 */
	public RetornVoid esborrarCarpetaProcediment(PeticioEsborrarCarpetaProcediment p)
	{
		tancat(p.getProcediment());
		comprova(cercarPerProcediment(p).sizeOfIdDocumentArray() == 0, "Procediment amb documents: " + p.getProcediment());
		files("delete from gdo_metadada where r_object_id in (?, ?)", p.getProcediment(), "grant:" + p.getProcediment());
		return buit();
	}

	public RetornVoid tancarProcediment(PeticioProcediment p) { return marca(p, md("tancat", "true")); }
	public RetornVoid reobrirProcediment(PeticioProcediment p) { return marca(p, md("tancat", "false")); }

	public RetornMetaDades getMetaDadesProcediment(PeticioProcediment p)
	{
		tancat(p.getProcediment());
		return retornMetaDades(p.getProcediment());
	}

	public RetornVoid updateMetaDadesProcediment(PeticioUpdateMetaDadesProcediment p) { return marca(p, p.getMetaDadesArray()); }

	public RetornVoid marcarSecretSumari(PeticioProcediment p) { return marca(p, md("secretSumari", "true")); }
	public RetornVoid remoureSecretSumari(PeticioProcediment p) { return marca(p, md("secretSumari", "false")); }
	public RetornVoid marcarAssumpteProtegit(PeticioAssumpte p) { return marca(p, md("assumpteProtegit", "true")); }
	public RetornVoid remoureAssumpteProtegit(PeticioAssumpte p) { return marca(p, md("assumpteProtegit", "false")); }

	/**
	 * Stores the grant as a row named after the user under "grant:" + procedure, the row
	 * document(id, usuari) looks for.
	 */
	public RetornVoid grant(PeticioGrant p)
	{
		tancat(p.getProcediment());
		return metaDades("grant:" + p.getProcediment(), false, md(p.getUsuariAutoritzat(), "true"));
	}

	public RetornCercaDoc cercarPerProcediment(PeticioProcediment p) { return llista(cerca(null, "i_procediment = ?", p.getProcediment())); }
	public RetornCercaDoc cercarPerProcedimentFiltrat(PeticioCercarPerProcediment p) { return llista(cerca(p.getMetaDadesArray(), "i_procediment = ?", p.getProcediment())); }
	/**
	 * Finds documents whose procedure record has a nig row equal to the given value.
	 */
	public RetornCercaDoc cercarPerNIG(PeticioCercarPerNIG p) { return llista(cerca(null, "i_procediment in (select r_object_id from gdo_metadada where nom = 'nig' and valor = ?)", p.getNig())); }
	public RetornCercaMetaDades cercaMetaDadesPerProcediment(PeticioCercaMetaDadesPerProcediment p) { return cercaMetaDades(cercarPerProcediment(p), p.getUsuari()); }
	public RetornCercaMetaDades cercaMetaDadesPerNIG(PeticioCercaMetaDadesPerNIG p) { return cercaMetaDades(cercarPerNIG(p), p.getUsuari()); }

	public RetornCopiaDocsProcediment copiarDocsProcediment(PeticioCopiarMoureDocsProcediment p)
	{
		var copies = new ArrayList<String>();
		for (var id : p.getIdDocumentArray())
		{
			// Downloads the source with the access check and reinterprets the same XML as a
			// new-document request, so fields under the same names in both types carry over; the
			// copy records the source id in i_original.
			var copia = (PeticioNouDoc) baixar(RetornDoc.Factory.newInstance(), id, p.getUsuari(), 0).changeType(PeticioNouDoc.type);
			copies.add(nou(copia, "doc", p.getProcedimentDesti(), id, false).getIdDocument());
		}
		return llista(RetornCopiaDocsProcediment.Factory.newInstance(), copies);
	}

	public RetornVoid moureDocsProcediment(PeticioCopiarMoureDocsProcediment p)
	{
		// The destination must be open; each id is checked and moved in turn, so earlier ids are
		// already updated when a later one is refused.
		obert(p.getProcedimentDesti());
		for (var id : p.getIdDocumentArray())
		{
			document(id, p.getUsuari());
			files("update dm_document set i_procediment = ? where r_object_id = ?", p.getProcedimentDesti(), id);
		}
		return buit();
	}

	public RetornCercaCopies cercaCopiaAutentica(PeticioCercaCopiaAutenticaDoc p) { return llista(RetornCercaCopies.Factory.newInstance(), cerca(null, "i_original = ?", p.getIdDocument())); }

	/**
	 * Stores the signature as its own document of kind signatura whose i_original is the signed
	 * document, checked for access first.
	 */
	public RetornIdNouDoc desarSignaturaDigital(PeticioDesarSignatura p)
	{
		var signatura = PeticioNouDoc.Factory.newInstance();
		signatura.setNom("signatura");
		signatura.setContingut(p.getSignatura());
		return nou(signatura, "signatura", null, id(p), false);
	}

	public RetornCercaDoc cercarSignaturaDigital(PeticioCercaSignatura p) { return llista(signatures(p.getIdDocument())); }

	/**
	 * Returns the signed document's id, or an empty list if the id is not a live signature.
	 */
	public RetornCercaDoc cercarDocSignaturaDigital(PeticioCercaDocSignatura p) { return llista(ids("select i_original from dm_document where not i_is_deleted and i_tipus = 'signatura' and r_object_id = ?", p.getIdDocument())); }

	public RetornVoid anularSignaturesDocument(PeticioAnularSignaturesDoc p) { return esborrar(p, "i_tipus = 'signatura' and i_original = ?"); }

	public int ressegellatSignatures(PeticioWrapper p) { return ressegellatSignatures(p, null); }

	/**
	 * For each live non-signature document matching the filter (null matches all), stamps every
	 * live signature with a "ressegellat" timestamp and returns how many were stamped.
	 */
	public int ressegellatSignatures(PeticioWrapper p, MetaData[] filtreMetaDades)
	{
		int retorn = 0;
		for (var id : cerca(filtreMetaDades, "true"))
			for (var signatura : signatures(id))
			{
				metaDades(signatura, false, md("ressegellat", "" + java.time.LocalDateTime.now()));
				retorn++;
			}
		return retorn;
	}

	public RetornCSVDoc cercaCSVDoc(PeticioCSVDoc p) { return csv(RetornCSVDoc.Factory.newInstance(), p); }

	/**
	 * Flags the document and every row whose i_original is that id, i.e. its copies and
	 * signatures.
	 */
	public RetornVoid esborratLogicDocumentCopiesSignatures(PeticioEsborratLogicDoc p) { return esborrar(p, "? in (r_object_id, i_original)"); }

	public RetornIdNouDoc nouDocSF(PeticioNouDocSF p) { return nou(p, "doc", null, null, true); }
	public RetornIdNouDoc nouDocSolicitudDemandaSF(PeticioNouDocSolicitudDemandaSF p) { return nou(p, "doc", null, null, true); }
	public RetornIdNouDoc nouDocProcedimentSF(PeticioNouDocProcedimentSF p) { return nou(p, "doc", p.getProcediment(), null, true); }
	public RetornDocSF baixarDocSF(PeticioBaixarDoc p) { return baixar(RetornDocSF.Factory.newInstance(), p.getIdDocument(), p.getUsuari(), 0); }
	public RetornDocSF baixarVersioDocSF(PeticioBaixarVersioDoc p) { return baixar(RetornDocSF.Factory.newInstance(), p.getIdDocument(), p.getUsuari(), p.getVersio()); }
	public RetornVersioDoc actualizarDocSF(PeticioActualizarDocSF p) { return actualitzar(p, p.getContingut(), true); }
	public RetornCSVDocSF cercaCSVDocSF(PeticioCSVDoc p) { return csv(RetornCSVDocSF.Factory.newInstance(), p); }

	public RetornDocsMassiuSF baixarDocsMassiuSF(PeticioBaixarDocsMassivaSF p)
	{
		var retorn = RetornDocsMassiuSF.Factory.newInstance();
		for (var id : p.getIdDocumentArray())
			baixar(retorn.addNewDocument(), id, p.getUsuari(), 0);
		return retorn;
	}

	/**
	 * When the id is missing or deleted the version lookup gives null, so the path ends in
	 * ".null".
	 */
	public String existeDocSF(String idDocument)
	{
		var fitxer = fitxer(idDocument, valor("select r_version from dm_document where not i_is_deleted and r_object_id = ?", idDocument));
		return Files.exists(fitxer) ? fitxer.toString() : null;
	}

	/**
	 * fila first refuses unknown or already flagged ids; then the file of each stored version and
	 * all rows in the three tables with this id are removed.
	 */
	public void esborrarDocSF(String idDocument)
	{
		fila(idDocument);
		for (var versio : versions(idDocument).getVersioArray())
			fitxer(idDocument, versio).toFile().delete();
		for (var taula : new String[] { "dm_document", "gdo_contingut", "gdo_metadada" })
			files("delete from " + taula + " where r_object_id = ?", idDocument);
	}

	public String testCrearFitxerSharedFolder(String carpeta, String nomFitxer, String tipus, byte[] contingut) { return escriure(carpeta().resolve(carpeta).resolve(nomFitxer + "." + tipus), contingut); }

	/**
	 * Runs the request text through executeQuery and returns each row as column name/value pairs,
	 * null values kept as null.
	 */
	public RetornCercaDQL cercaDQL(PeticioCercaDQL p)
	{
		var retorn = RetornCercaDQL.Factory.newInstance();
		for (var f : files(true, p.getDql()))
			retorn.addNewFila().setMetaDadesArray(f.entrySet().stream().map(e -> md(e.getKey(), Objects.toString(e.getValue(), null))).toArray(MetaData[]::new));
		return retorn;
	}

	public String dql(Map params) { return linies(files(true, (String) params.get("dql"))); }

	public List testSearchDocs(String statement, PeticioWrapper p) { return files(true, statement); }
	public String getVersion() { return "1.0"; }

	/**
	 * Reports the shared-folder path and the JDBC URL of the data source.
	 */
	public String getConfig()
	{
		return "gdo.sharedFolder=" + carpeta() + "\nrepositori=" + fer(() ->
		{
			try (Connection c = repositori.getConnection())
			{
				return c.getMetaData().getURL();
			}
		});
	}

	public String debug(Map parametres) { return linies(parametres.entrySet()) + getConfig(); }

	/**
	 * Returns a zero-filled content array of the requested size; negative sizes are refused.
	 */
	public RetornDoc testResponseGran(int howbig)
	{
		comprova(howbig >= 0, "Mida negativa: " + howbig);
		var retorn = RetornDoc.Factory.newInstance();
		retorn.setContingut(new byte[howbig]);
		return retorn;
	}
}
