// Stand-in for Microsoft SQL Server, for this app alone: listens on 127.0.0.1:1433, speaks the part of TDS 7.1
// that jTDS 1.3.1 (with prepareSQL=0) sends for the app's calls, and hands each SQL statement to an in-memory H2
// database in MSSQLServer mode, which does the real work. Every column goes back as NVARCHAR.
// Usage: java -cp h2.jar stubs/SqlServer.java SCHEMA.sql ROWS.sql (stubs/start does this).

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each accepted socket gets its own thread and H2 connection, and the serve loop reads one TDS
 * message at a time. LOGIN7 messages are answered from fixed values, SQL batches are split into
 * statements for H2, and Reply turns the results into tokens. The in-memory database outlives
 * these connections, so the schema and rows loaded by main stay shared by all clients.
 */
public class SqlServer {
    static final String URL = "jdbc:h2:mem:EzyMart;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1_General_CI_AS
    static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;

    public static void main(String[] args) throws Exception {
        // H2 loads the FORMAT alias through the context class loader, which the source launcher leaves unset
        Thread.currentThread().setContextClassLoader(SqlServer.class.getClassLoader());
        try (Connection db = DriverManager.getConnection(URL); Statement st = db.createStatement()) {
            st.execute("CREATE ALIAS dbo.FORMAT FOR 'SqlServer.format'");
            for (String file : args) {
                for (String sql : split(Files.readString(Path.of(file)), false)) {
                    st.execute(sql);
                }
            }
            try (ServerSocket server = new ServerSocket(1433, 50, InetAddress.getLoopbackAddress())) {
                System.out.println("SQL Server stand-in listening on 127.0.0.1:1433");
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            }
        }
    }

    // T-SQL's FORMAT(date, '.NET pattern') for the patterns the app uses (tt is the AM/PM marker)
    public static String format(Timestamp date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern.replace("tt", "a"), Locale.ENGLISH).format(date);
    }

    static void serve(Socket socket) {
        try (socket; Connection db = DriverManager.getConnection(URL)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int[] type = new int[1];
            byte[] message;
            while ((message = read(in, type)) != null) {
                Reply reply = new Reply();
                if (type[0] == 0x10) { // LOGIN7
                    // The LOGIN7 contents are never read, so any user name, password or database
                    // is accepted, unlike SQL Server, which checks them. The reply always names
                    // EzyMart as the current database.
                    reply.envChange(1, "EzyMart", "master");
                    reply.collation();
                    reply.loginAck();
                    reply.done(0, 0);
                } else if (type[0] == 0x01) { // SQL batch
                    batch(db, new String(message, StandardCharsets.UTF_16LE), reply);
                } else if (type[0] == 0x06) { // attention
                    // Each batch runs to completion before the next message is read, so an
                    // attention here gets only an acknowledging DONE. SQL Server would cancel the
                    // batch that is running.
                    reply.done(DONE_ATTN, 0);
                } else {
                    // RPC and every other request type get an error here, whereas SQL Server would
                    // carry them out.
                    reply.error("Request type " + type[0] + " is not supported by this stand-in");
                    reply.done(DONE_ERROR, 0);
                }
                reply.send(out);
            }
        } catch (IOException | SQLException e) {
            System.out.println("connection ended: " + e);
        }
    }

    // one message: its packets joined up to the one with the end-of-message bit
    static byte[] read(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            try {
                in.readFully(header);
            } catch (java.io.EOFException e) {
                return null;
            }
            type[0] = header[0] & 0xFF;
            byte[] data = new byte[(((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) - 8];
            in.readFully(data);
            message.write(data);
        } while ((header[1] & 0x01) == 0);
        return message.toByteArray();
    }

    static void batch(Connection db, String sql, Reply reply) {
        List<String> statements = split(sql, true);
        for (int i = 0; i < statements.size(); i++) {
            String statement = statements.get(i);
            int more = i < statements.size() - 1 ? DONE_MORE : 0;
            String upper = statement.toUpperCase(Locale.ROOT);
            if (upper.startsWith("SET ")) { // session options: H2 keeps its own
                reply.done(more, 0);
                continue;
            }
            if (upper.startsWith("SELECT @@MAX_PRECISION")) {
                statement = "SELECT 38";
            }
            try (Statement st = db.createStatement()) {
                if (st.execute(statement)) {
                    reply.rows(st.getResultSet(), more);
                } else {
                    reply.done(more | DONE_COUNT, st.getUpdateCount());
                }
            } catch (SQLException e) {
                reply.error(e.getMessage());
                reply.done(DONE_ERROR, 0);
                return;
            }
        }
        if (statements.isEmpty()) {
            reply.done(0, 0);
        }
    }

    // statements split at ';' (and, for a batch, at line ends) outside quotes, with -- comments left out
    static List<String> split(String sql, boolean lines) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '-' && sql.startsWith("--", i)) {
                while (i + 1 < sql.length() && sql.charAt(i + 1) != '\n') {
                    i++;
                }
                continue;
            } else if (!quoted && (c == ';' || lines && (c == '\n' || c == '\r'))) {
                if (!current.toString().isBlank()) {
                    statements.add(current.toString().trim());
                }
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        if (!current.toString().isBlank()) {
            statements.add(current.toString().trim());
        }
        return statements;
    }

    // the tokens of one reply, sent as packets of type 4
    static class Reply {
        final ByteArrayOutputStream tokens = new ByteArrayOutputStream();

        void b(int value) {
            tokens.write(value);
        }

        void u16(int value) {
            b(value & 0xFF);
            b((value >> 8) & 0xFF);
        }

        void u32(long value) {
            u16((int) (value & 0xFFFF));
            u16((int) ((value >> 16) & 0xFFFF));
        }

        void text(String value) {
            tokens.writeBytes(value.getBytes(StandardCharsets.UTF_16LE));
        }

        void bVarchar(String value) {
            b(value.length());
            text(value);
        }

        void envChange(int type, String value, String old) {
            b(0xE3);
            u16(3 + 2 * (value.length() + old.length()));
            b(type);
            bVarchar(value);
            bVarchar(old);
        }

        void collation() {
            b(0xE3);
            u16(8);
            b(7);
            b(COLLATION.length);
            tokens.writeBytes(COLLATION);
            b(0);
        }

        void loginAck() {
            String server = "Microsoft SQL Server";
            b(0xAD);
            u16(10 + 2 * server.length());
            b(1); // T-SQL
            tokens.writeBytes(new byte[] {0x71, 0x00, 0x00, 0x01}); // TDS 7.1
            bVarchar(server);
            tokens.writeBytes(new byte[] {8, 0, 0x07, (byte) 0xD0});
        }

        void rows(ResultSet rs, int more) throws SQLException {
            int columns = rs.getMetaData().getColumnCount();
            b(0x81); // COLMETADATA
            u16(columns);
            for (int c = 1; c <= columns; c++) {
                u16(0); // user type
                u16(0x01); // nullable
                b(0xE7); // NVARCHAR
                u16(8000);
                tokens.writeBytes(COLLATION);
                bVarchar(rs.getMetaData().getColumnLabel(c));
            }
            int count = 0;
            while (rs.next()) {
                b(0xD1); // ROW
                for (int c = 1; c <= columns; c++) {
                    String value = rs.getString(c);
                    if (value == null) {
                        u16(0xFFFF);
                    } else {
                        u16(2 * value.length());
                        text(value);
                    }
                }
                count++;
            }
            done(more | DONE_COUNT, count);
        }

        void error(String message) {
            String server = "stand-in";
            b(0xAA);
            u16(12 + 2 * (message.length() + server.length()));
            // Every failure goes back as error 50000, state 1, class 16 carrying H2's message
            // text, unlike SQL Server, which reports each error under its own number and severity.
            u32(50000); // error number
            b(1); // state
            b(16); // class: a user error
            u16(message.length());
            text(message);
            bVarchar(server);
            b(0); // procedure name
            u16(1); // line
        }

        void done(int status, long count) {
            b(0xFD);
            u16(status);
            u16(0);
            u32(count);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = tokens.toByteArray();
            int start = 0, packet = 1;
            do {
                int length = Math.min(504, data.length - start);
                boolean last = start + length == data.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0,
                        (byte) packet++, 0});
                out.write(data, start, length);
                start += length;
            } while (start < data.length);
            out.flush();
        }
    }
}
