/*
 * Holds one writable connection to the app's SQLite database, opened through CriaBanco, and gives
 * the screens insert, update, delete and query calls for each table. Private helpers turn ids into
 * placeholder arguments, turn the row counts from insert, update and delete into fixed messages,
 * and move single-row cursors onto their row. Deleting an item or a recipe first removes its
 * receita_item lines, so no line is left pointing at a missing row. The public queries hand their
 * cursors to the caller, who must close them; after close() no method here can be used.
 */
package banco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * The screens' reads and writes on the app's database. Writes return the message the screen
 * shows; lookups by id return a cursor already on that row.
 */
public class Crud {

    private static final String SUCESSO = "Registro salvo com sucesso!";
    private static final String ERRO = "Erro ao salvar registro!";
    private static final String DELETADO = "Registro deletado com sucesso!";
    private static final String ERRO_DELETAR = "Erro ao deletar registro!";

    /**
     * The connection every method here uses, opened in the constructor; the first open of the file
     * is when CriaBanco's onCreate builds the tables.
     */
    private final SQLiteDatabase db;

    public Crud(Context context) throws IOException {
        db = new CriaBanco(context).getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Builds the string arguments that SQLite binds to the ? placeholders, using String.valueOf on
     * each value; for example, args(3, 7) gives {"3", "7"}.
     */
    private static String[] args(Object... valores) {
        String[] texto = new String[valores.length];
        for (int n = 0; n < valores.length; n++) {
            texto[n] = String.valueOf(valores[n]);
        }
        return texto;
    }

    /**
     * db.insert returns the new row id, or -1 on failure, so a positive id maps to the success
     * message.
     */
    private String insere(String tabela, ContentValues valores) {
        return db.insert(tabela, null, valores) > 0 ? SUCESSO : ERRO;
    }

    private String altera(String tabela, int id, ContentValues valores) {
        // update returns the number of rows it changed; when no row has that _id the count is 0
        // and the caller gets the save error.
        return db.update(tabela, valores, "_id = ?", args(id)) > 0 ? SUCESSO : ERRO;
    }

    private String deleta(String tabela, int id) {
        // The same count rule applies here: deleting an id that is not there returns ERRO_DELETAR.
        return db.delete(tabela, "_id = ?", args(id)) > 0 ? DELETADO : ERRO_DELETAR;
    }

    /** The row with that id, the cursor moved onto it (or empty when there is none). */
    private Cursor linha(String tabela, int id) {
        // A null column list selects every column of the table.
        Cursor cursor = db.query(tabela, null, "_id = ?", args(id), null, null, null);
        // On an empty result moveToFirst returns false and the cursor stays before the first row,
        // so readers check getCount before they read.
        cursor.moveToFirst();
        return cursor;
    }

    /** The id of the first row with that name, or 0 when there is none. */
    private int idPorNome(String tabela, String nome) {
        // The schema does not make names unique, so the rows are ordered by _id; when two rows
        // share a name, the oldest id is returned.
        Cursor cursor = db.query(tabela, new String[]{"_id"}, "nome = ?", new String[]{nome}, null, null, "_id");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues nome(String nome) {
        ContentValues valores = new ContentValues();
        valores.put("nome", nome);
        return valores;
    }

    /**
     * _id is included, so an insert uses the caller's id and an update writes the same key back.
     */
    private static ContentValues numero(int id, int numero) {
        ContentValues valores = new ContentValues();
        valores.put("_id", id);
        valores.put("numero", numero);
        return valores;
    }

    // ---------------------------------- items ----------------------------------

    public String insereItem(String nome) {
        return insere(CriaBanco.ITEM, nome(nome));
    }

    public String alteraItem(int id, String nome) {
        return altera(CriaBanco.ITEM, id, nome(nome));
    }

    /** Deletes the item and, with it, its lines in every recipe. */
    public String deletaItem(int id) {
        // The lines are deleted first, in their own statement; only the item's delete decides the
        // message that is returned.
        db.delete(CriaBanco.RECEITA_ITEM, "_id_item = ?", args(id));
        return deleta(CriaBanco.ITEM, id);
    }

    public Cursor pesquisaItem() {
        return db.query(CriaBanco.ITEM, new String[]{"_id", "nome"}, null, null, null, null, "nome");
    }

    public Cursor pesquisaItem(int id) {
        return linha(CriaBanco.ITEM, id);
    }

    public int pesquisaItem(String nome) {
        return idPorNome(CriaBanco.ITEM, nome);
    }

    public String pesquisaItemRetornaNome(int id) {
        Cursor cursor = linha(CriaBanco.ITEM, id);
        try {
            // Returns null when no item has that id.
            return cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndexOrThrow("nome")) : null;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------- lots ----------------------------------

    private static ContentValues lote(String nome, int animais) {
        // Adds the animal count to the name values from nome().
        ContentValues valores = nome(nome);
        valores.put("n_animais", animais);
        return valores;
    }

    public String insereLote(String nome, int animais) {
        return insere(CriaBanco.LOTE, lote(nome, animais));
    }

    public String alteraLote(int id, String nome, int animais) {
        return altera(CriaBanco.LOTE, id, lote(nome, animais));
    }

    public String deletaLote(int id) {
        return deleta(CriaBanco.LOTE, id);
    }

    public Cursor pesquisaLote() {
        return db.query(CriaBanco.LOTE, new String[]{"_id", "nome", "n_animais"}, null, null, null, null, "nome");
    }

    /** The lot's row; column 2 is its animal count. */
    public Cursor pesquisaLote(int id) {
        return linha(CriaBanco.LOTE, id);
    }

    public int pesquisaLote(String nome) {
        return idPorNome(CriaBanco.LOTE, nome);
    }

    // ---------------------------------- recipes ----------------------------------

    /** The new recipe's row id, or -1 when the insert failed. */
    public long insereReceita(String nome) {
        // Returns the raw row id instead of a message, so the caller can add lines under the new
        // recipe straight away.
        return db.insert(CriaBanco.RECEITA, null, nome(nome));
    }

    public String alteraReceita(int id, String nome) {
        return altera(CriaBanco.RECEITA, id, nome(nome));
    }

    /** Deletes the recipe with its lines. */
    public String deletaReceita(int id) {
        db.delete(CriaBanco.RECEITA_ITEM, "_id_receita = ?", args(id));
        return deleta(CriaBanco.RECEITA, id);
    }

    public Cursor pesquisaReceita() {
        return db.query(CriaBanco.RECEITA, new String[]{"_id", "nome"}, null, null, null, null, "nome");
    }

    public Cursor pesquisaReceitaOrdemId() {
        return db.query(CriaBanco.RECEITA, new String[]{"_id", "nome"}, null, null, null, null, "_id");
    }

    public Cursor pesquisaReceita(int id) {
        return linha(CriaBanco.RECEITA, id);
    }

    public int pesquisaReceita(String nome) {
        return idPorNome(CriaBanco.RECEITA, nome);
    }

    // ---------------------------------- recipe lines ----------------------------------

    public String insereReceitaItem(int receita, int item, double kg) {
        ContentValues valores = new ContentValues();
        valores.put("_id_receita", receita);
        valores.put("_id_item", item);
        valores.put("kg_por_animal", kg);
        return insere(CriaBanco.RECEITA_ITEM, valores);
    }

    public String alterarItemReceita(int receita, int item, double kg) {
        ContentValues valores = new ContentValues();
        valores.put("kg_por_animal", kg);
        // Matches on the recipe and item pair, not on the line id, so every line of that item in
        // the recipe gets the new kg.
        return db.update(CriaBanco.RECEITA_ITEM, valores, "_id_receita = ? AND _id_item = ?", args(receita, item)) > 0
                ? SUCESSO : ERRO;
    }

    public String deletaReceitaItem(int linha) {
        return deleta(CriaBanco.RECEITA_ITEM, linha);
    }

    public Cursor pesquisaItemReceita(int receita, int item) {
        return db.query(CriaBanco.RECEITA_ITEM, null, "_id_receita = ? AND _id_item = ?", args(receita, item),
                null, null, "_id");
    }

    public Cursor pesquisaLinhaReceita(int linha) {
        return linha(CriaBanco.RECEITA_ITEM, linha);
    }

    /** The recipe's lines for the lists: the line's _id, the item's nome and kg_por_animal. */
    public Cursor pesquisaCriaReceita(int receita) {
        // The inner join drops any line whose item row is gone. The aliases keep the column names
        // _id, nome and kg_por_animal for the list adapters.
        return db.rawQuery("SELECT ri._id AS _id, i.nome AS nome, ri.kg_por_animal AS kg_por_animal"
                + " FROM receita_item ri JOIN item i ON i._id = ri._id_item"
                + " WHERE ri._id_receita = ? ORDER BY ri._id", args(receita));
    }

    /** The recipe's lines in the order they were added, as the loading screens walk them. */
    public Cursor pesquisaTodosItensDaReceita(int receita) {
        return db.query(CriaBanco.RECEITA_ITEM, new String[]{"_id", "_id_receita", "_id_item", "kg_por_animal"},
                "_id_receita = ?", args(receita), null, null, "_id");
    }

    // ---------------------------------- settings ----------------------------------

    /** Throws when the row already exists, so the stored value is kept. */
    public void insereRede(int id, int numero) {
        // insertOrThrow raises an SQLException when the primary key already exists, instead of
        // returning -1.
        db.insertOrThrow(CriaBanco.REDE, null, numero(id, numero));
    }

    /** Throws when the row already exists, so the stored count is kept. */
    public void insereAberto(int id, int numero) {
        db.insertOrThrow(CriaBanco.ABERTO, null, numero(id, numero));
    }

    public Cursor pesquisaRede(int id) {
        return linha(CriaBanco.REDE, id);
    }

    public Cursor pesquisaAberto(int id) {
        return linha(CriaBanco.ABERTO, id);
    }

    public String alteraRede(int id, int numero) {
        return altera(CriaBanco.REDE, id, numero(id, numero));
    }

    public void alteraAberto(int id, int numero) {
        // The message from altera is discarded, so when there is no row for the id nothing is
        // written and the caller is not told.
        altera(CriaBanco.ABERTO, id, numero(id, numero));
    }

    /** 1 for ON, 0 for OFF (also when never set). */
    public int pesquisaEstadoSplash(int id) {
        Cursor cursor = linha(CriaBanco.SPLASH, id);
        try {
            // The stored estado is returned as it is; only a missing row is turned into 0.
            return cursor.getCount() > 0 ? cursor.getInt(cursor.getColumnIndexOrThrow("estado")) : 0;
        } finally {
            cursor.close();
        }
    }

    public void alteraEstadoSplash(int id, int estado) {
        ContentValues valores = new ContentValues();
        valores.put("_id", id);
        valores.put("estado", estado);
        // CONFLICT_REPLACE inserts the row the first time and replaces it on later calls, so the
        // splash setting needs no separate insert, unlike rede and aberto.
        db.insertWithOnConflict(CriaBanco.SPLASH, null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
