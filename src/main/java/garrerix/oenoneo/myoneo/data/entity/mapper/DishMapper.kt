package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.DishEntity
import garrerix.oenoneo.myoneo.presentation.model.DishModel

/**
 * Converts dish entities into presentation models by copying their id and name.
 */
class DishMapper {

    fun transform(dishEntity: DishEntity): DishModel {
        return DishModel(dishEntity.id, dishEntity.name)
    }

    /**
     * A null list gives an empty list. Otherwise each dish is mapped in the same order.
     */
    fun transform(dishEntity: List<DishEntity>?): List<DishModel> {
        val dishModels: MutableList<DishModel> = ArrayList()
        if (dishEntity != null) {
            for (dish in dishEntity) {
                dishModels.add(transform(dish))
            }
        }
        return dishModels
    }
}
