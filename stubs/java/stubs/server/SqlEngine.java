// Stand-in for the MS SQL Server behind the program's server: runs the client's T-SQL on an embedded H2,
// one schema per database code, rewriting only what H2 lacks.
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlEngine {
	static final Pattern KEY = Pattern.compile("(?i)(select|insert|update|delete|if|else|use|exec|execute|set|create|alter|drop|sp_\\w+)\\b");
	static final Pattern CASE = Pattern.compile("(?i)(case|end)\\b");
	static final Pattern DBO = Pattern.compile("(?i)\\b([a-z]{2})\\.dbo\\.");
	static final Pattern CONV = Pattern.compile("(?i)\\bconvert\\s*\\(");
	static final Pattern TBL = Pattern.compile("(?i)@table_name\\s*=\\s*'?(\\w+)");
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	final String url;

	public SqlEngine(String dir) {
		url = "jdbc:h2:" + (dir == null ? "mem:sql" + System.identityHashCode(this) + ";DB_CLOSE_DELAY=-1" : new File(dir, "ras").getAbsolutePath())
			+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
		try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME='PU'");
			rs.next();
			if (rs.getInt(1) > 0) return;
			// a line "--@ PU MA ..." starts a part of schema.sql that is created in each listed database
			String[] parts = resource("/db/schema.sql").split("\n--@");
			for (int i = 1; i < parts.length; i++) {
				String[] p = parts[i].split("\n", 2);
				for (String x : p[0].trim().split("\\s+"))
					st.execute("create schema if not exists " + x + ";set schema " + x + ";" + p[1]);
			}
			st.execute(resource("/db/settings.sql"));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String resource(String name) throws Exception {
		try (InputStream in = SqlEngine.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public Connection open() throws SQLException {
		Connection c = DriverManager.getConnection(url);
		try (Statement st = c.createStatement()) {
			st.execute("set schema PU");
		}
		return c;
	}

	public static String run(Connection c, String request) {
		if (!request.startsWith("SQLLIST")) return batch(c, request, "SQL EXCEPTION: ");
		StringBuilder b = new StringBuilder();
		for (int z1 = request.indexOf(1), z2; z1 != -1 && (z2 = request.indexOf(2, z1)) != -1; z1 = request.indexOf(1, z2))
			b.append('\u0001').append(batch(c, request.substring(z1 + 1, z2), "ERROR ")).append('\u0002');
		return b.toString();
	}

	// the statements of one request in order on one session; "if" decides the next statement, "else" the one after it.
	// A failure is answered as the program reads it: "SQL EXCEPTION" alone (DbEnhetPanel, NTxStatistik), "ERROR" in a SQLLIST part (DbEnhetPanel import)
	static String batch(Connection c, String sql, String error) {
		String ans = "OK";
		boolean skip = false, cond = false;
		try (Statement st = c.createStatement()) {
			for (String s : split(sql)) {
				String w = s.split("\\W", 2)[0].toLowerCase();
				if (w.equals("else")) { skip = cond; continue; }
				if (skip) { skip = false; continue; }
				s = convert(replace(s, DBO, m -> db(m.group(1)) + "."));
				if (w.startsWith("exec")) s = s.split("\\s+", 2)[1];
				String l = s.toLowerCase();
				if (w.equals("if")) {
					ResultSet rs = st.executeQuery("select case when " + s.substring(2) + " then 1 else 0 end");
					rs.next();
					skip = !(cond = rs.getInt(1) == 1);
				}
				else if (l.matches("(?s)set\\s+nocount\\b.*")) continue;
				else if (w.equals("use")) st.execute("set schema " + db(s.split("\\s+")[1]));
				else if (l.matches("(?s)create\\s+database\\b.*")) st.execute("create schema " + db(s.split("\\s+")[2]));
				else if (l.startsWith("sp_columns")) ans = columns(c, tableParam(s));
				else if (l.startsWith("sp_tables")) ans = text(query(c, "select TABLE_SCHEMA,'dbo',TABLE_NAME,'TABLE',null from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA=? order by TABLE_NAME", c.getSchema()));
				else if (st.execute(s)) ans = text(st.getResultSet());
			}
		}
		catch (Exception e) {
			return error + ("" + e.getMessage()).split("; SQL statement:")[0].replaceAll("\\s+", " ");
		}
		return ans;
	}

	// database code -> schema; AD is the login alias of PU
	static String db(String x) {
		x = x.toUpperCase();
		return x.equals("AD") ? "PU" : x;
	}

	static String tableParam(String s) throws SQLException {
		Matcher m = TBL.matcher(s);
		if (!m.find()) throw new SQLException("missing @table_name");
		return m.group(1);
	}

	static ResultSet query(Connection c, String sql, String... par) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		ps.closeOnCompletion();
		for (int i = 0; i < par.length; i++) ps.setString(i + 1, par[i]);
		return ps.executeQuery();
	}

	// sp_columns rows: qualifier, owner, table, column, ODBC type, type name, precision, length, scale, radix, nullable
	static String columns(Connection c, String table) throws SQLException {
		ResultSet rs = query(c, "select TABLE_SCHEMA,TABLE_NAME,COLUMN_NAME,DATA_TYPE,IS_IDENTITY,coalesce(CHARACTER_MAXIMUM_LENGTH,NUMERIC_PRECISION),IS_NULLABLE"
			+ " from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and upper(TABLE_NAME)=upper(?) order by ORDINAL_POSITION", c.getSchema(), table);
		StringBuilder b = new StringBuilder();
		while (rs.next()) {
			long len = rs.getLong(6);
			String t = switch (rs.getString(4)) {
				case "INTEGER" -> "4\tint";
				case "SMALLINT" -> "5\tsmallint";
				case "TINYINT" -> "-6\ttinyint";
				case "BIGINT" -> "-5\tbigint";
				case "DOUBLE PRECISION" -> "6\tfloat";
				case "REAL" -> "7\treal";
				case "NUMERIC" -> "3\tdecimal";
				case "CHARACTER" -> "1\tchar";
				case "BINARY VARYING" -> "-3\tvarbinary";
				case "DATE" -> "-9\tdate";
				case "TIMESTAMP" -> "11\tdatetime";
				// short strings as char: the schema's varchar(255) stands for char(n), which NTxStatistik quotes (not 12)
				default -> len > 8000 ? "-1\tvarchar" : "1\tchar";
			};
			if (len > 8000) len = Integer.MAX_VALUE;
			b.append(String.join("\t", rs.getString(1), "dbo", rs.getString(2), rs.getString(3), t + (rs.getString(5).equals("YES") ? " identity" : ""),
				"" + len, "" + len, "null", "null", rs.getString(7).equals("YES") ? "1" : "0")).append('\r');
		}
		rs.close();
		return b.length() == 0 ? "OK" : b.toString();
	}

	static String text(ResultSet rs) throws SQLException {
		StringBuilder b = new StringBuilder();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= n; i++) {
				Object o = rs.getObject(i);
				String v = o == null ? "null" : o instanceof byte[] bs ? HexFormat.of().withUpperCase().formatHex(bs)
					: o instanceof Timestamp t ? TS.format(t.toLocalDateTime()) : o.toString();
				b.append(i > 1 ? "\t" : "").append(v.replace('\t', ' ').replace('\r', ' '));
			}
			b.append('\r');
		}
		rs.close();
		return b.length() == 0 ? "OK" : b.toString();
	}

	static boolean quoted(String s, int i) {
		return s.substring(0, i).chars().filter(ch -> ch == '\'').count() % 2 == 1;
	}

	static String replace(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
		Matcher m = p.matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(quoted(s, m.start()) ? m.group() : f.apply(m)));
		return m.appendTail(b).toString();
	}

	// index of the ')' that closes the '(' before i, or of the next top-level ',' when comma is set
	static int close(String s, int i, boolean comma) {
		for (int d = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'') i = s.indexOf('\'', i + 1);
			else if (ch == '(') d++;
			else if (ch == ')' && d-- == 0 || ch == ',' && comma && d == 0) return i;
			if (i < 0) break;
		}
		return s.length();
	}

	// convert(T,E,style) for styles 112, 120, 108 and 2; convert(int, <datetime>) as day number since 1900
	static String convert(String s) {
		Matcher m = CONV.matcher(s);
		for (int from = 0; m.find(from); m = CONV.matcher(s)) {
			if (quoted(s, m.start())) { from = m.end(); continue; }
			int e = close(s, m.end(), false), a = close(s, m.end(), true), b = Math.min(close(s, a + 1, true), e);
			String t = s.substring(m.end(), a).trim(), x = convert(s.substring(a + 1, b)), y = b < e ? s.substring(b + 1, e).trim() : "", r;
			String fmt = switch (y) { case "112" -> "yyyyMMdd"; case "120" -> "yyyy-MM-dd HH:mm:ss"; case "108" -> "HH:mm:ss"; default -> null; };
			if (fmt != null || y.equals("2")) {
				r = fmt != null ? "FORMATDATETIME(" + x + ",'" + fmt + "')" : "UPPER(RAWTOHEX(" + x + "))";
				Matcher n = Pattern.compile("\\((\\d+)\\)").matcher(t);
				if (n.find()) r = "LEFT(" + r + "," + n.group(1) + ")";
			}
			else if (t.equalsIgnoreCase("int") && x.toLowerCase().matches("(?s).*(getdate|datetime).*"))
				r = "DATEDIFF(DAY,TIMESTAMP '1900-01-01 00:00:00'," + x + ")";
			else r = "convert(" + t + "," + x + (y.isEmpty() ? ")" : "," + y + ")");
			s = s.substring(0, m.start()) + r + s.substring(Math.min(e + 1, s.length()));
			from = m.start() + r.length();
		}
		return s;
	}

	// T-SQL batch -> statements: at ';' and before a statement keyword, both outside quotes, parentheses and CASE ... END
	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		int d = 0, st = 0, c = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'') { i = s.indexOf('\'', i + 1); if (i < 0) break; }
			else if (ch == '(') d++;
			else if (ch == ')') d--;
			else if (d == 0 && ch == ';') { add(r, s.substring(st, i)); st = i + 1; }
			else if (d == 0 && Character.isLetter(ch) && (i == 0 || !s.substring(i - 1, i).matches("[\\w.@]"))) {
				Matcher m = KEY.matcher(s).region(i, s.length()), e = CASE.matcher(s).region(i, s.length());
				if (e.lookingAt()) c += e.group(1).equalsIgnoreCase("case") ? 1 : c > 0 ? -1 : 0;
				String cur = s.substring(st, i).trim().toLowerCase(), k;
				if (c > 0 || !m.lookingAt() || cur.isEmpty()) continue;
				k = m.group(1).toLowerCase();
				if (k.equals("set") && cur.startsWith("update") || k.equals("select") && cur.startsWith("insert") && !cur.matches("(?s).*\\bvalues\\b.*") || k.equals("alter") && cur.startsWith("alter") || k.startsWith("sp_") && cur.startsWith("exec")) continue;
				add(r, s.substring(st, i));
				st = i;
			}
		}
		add(r, s.substring(st));
		return r;
	}

	static void add(List<String> r, String s) {
		if (!s.isBlank()) r.add(s.trim());
	}
}
