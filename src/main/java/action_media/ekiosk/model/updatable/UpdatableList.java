package action_media.ekiosk.model.updatable;

import java.util.List;

/** Абстрактная модель списка. Сохраняет элементы после успешного обновления. */
public abstract class UpdatableList<T> extends UpdatableModel {

    protected UpdatableList() {
	    super();
    }

    @Override
    protected void onUpdateSuccessful() {
        // Elements are saved only after the base class has handled success.
        super.onUpdateSuccessful();
        saveElements();
    }

    /** Получить список элементов регенерируемой модели данных. */
    abstract public List<T> getItems();

    /** Сохранение списка элементов */
    protected abstract void saveElements();

    /** Восстановление списка элементов */
    protected abstract void restoreElements();

    @Override
    public boolean hasData() {
        // True after any update, even one that left the list empty, or when restored items exist.
        return getLastUpdated() != 0 || getItems().size() > 0;
    }
}
