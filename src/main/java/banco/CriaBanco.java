package banco;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The app's database, in the file "banco" (the file MyBackupAgent backs up): items, lots, recipes,
 * the items of each recipe, and the single-row settings (network number, open count, splash).
 */
public class CriaBanco extends SQLiteOpenHelper {

    static final String NOME_BANCO = "banco";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves every table as it is.
     */
    static final int VERSAO = 1;

    static final String ITEM = "item";
    static final String LOTE = "lote";
    static final String RECEITA = "receita";
    static final String RECEITA_ITEM = "receita_item";
    static final String REDE = "rede";
    static final String ABERTO = "aberto";
    static final String SPLASH = "splash";

    /** Each table with its columns, in the order the restore copies them. */
    static final String[][] TABELAS = {
            {ITEM, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "nome TEXT NOT NULL"},
            {LOTE, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "nome TEXT NOT NULL", "n_animais INTEGER NOT NULL"},
            {RECEITA, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "nome TEXT NOT NULL"},
            {RECEITA_ITEM, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "_id_receita INTEGER NOT NULL",
                    "_id_item INTEGER NOT NULL", "kg_por_animal REAL NOT NULL"},
            {REDE, "_id INTEGER PRIMARY KEY", "numero INTEGER NOT NULL"},
            {ABERTO, "_id INTEGER PRIMARY KEY", "numero INTEGER NOT NULL"},
            {SPLASH, "_id INTEGER PRIMARY KEY", "estado INTEGER NOT NULL"},
    };

    public CriaBanco(Context context) {
        super(context, NOME_BANCO, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] tabela : TABELAS) {
            // The first entry builds "CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT,
            // nome TEXT NOT NULL)".
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tabela[0]).append(" (");
            for (int c = 1; c < tabela.length; c++) {
                sql.append(c > 1 ? ", " : "").append(tabela[c]);
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the rows of every table that the SQLite file at path holds with the file's; a table
     * the file lacks (the settings, say) keeps its rows. A missing or unreadable file, or one that
     * is not a database, throws and changes nothing. The copy runs inside the shared database file,
     * so every open Crud sees it.
     */
    public void importDatabase(String path) throws IOException {
        File arquivo = new File(path);
        if (!arquivo.isFile() || !arquivo.canRead()) {
            throw new FileNotFoundException(path);
        }
        SQLiteDatabase db = getWritableDatabase();
        // SQLite refuses ATTACH inside a transaction, so it comes before beginTransaction. The
        // path is bound, not spliced into the SQL.
        db.execSQL("ATTACH DATABASE ? AS restauro", new Object[]{arquivo.getAbsolutePath()});
        try {
            db.beginTransaction();
            try {
                for (String[] tabela : TABELAS) {
                    // A table the file lacks is skipped and keeps its rows.
                    Cursor existe = db.rawQuery("SELECT 1 FROM restauro.sqlite_master WHERE type = 'table' AND name = ?",
                            new String[]{tabela[0]});
                    boolean temTabela = existe.moveToFirst();
                    existe.close();
                    if (temTabela) {
                        db.delete(tabela[0], null, null);
                        StringBuilder colunas = new StringBuilder();
                        for (int c = 1; c < tabela.length; c++) {
                            // The column name is the first word of its definition, so every
                            // TABELAS entry must begin with the name and a space. "kg_por_animal
                            // REAL NOT NULL" gives kg_por_animal.
                            colunas.append(c > 1 ? ", " : "").append(tabela[c].split(" ")[0]);
                        }
                        // _id is copied too, so recipe lines still point at the same items and
                        // recipes. A missing column, or a NULL in a NOT NULL column, throws here
                        // and rolls back every table.
                        db.execSQL("INSERT INTO main." + tabela[0] + " (" + colunas + ") SELECT " + colunas
                                + " FROM restauro." + tabela[0]);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            throw new IOException("Restauração falhou: " + path, e);
        } finally {
            // This runs after the transaction has ended, and on failure too, so the next restore
            // can attach "restauro" again.
            db.execSQL("DETACH DATABASE restauro");
        }
    }
}
