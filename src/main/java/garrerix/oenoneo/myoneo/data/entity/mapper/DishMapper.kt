/*
 * Converts dish entities into presentation DishModel objects, one at a time or as a list, copying
 * only the id and name.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.DishEntity
import garrerix.oenoneo.myoneo.presentation.model.DishModel

class DishMapper {

    fun transform(dishEntity: DishEntity): DishModel {
        return DishModel(dishEntity.id, dishEntity.name)
    }

    /**
     * A null list yields an empty list rather than null, and the input order is kept.
     */
    fun transform(dishEntities: List<DishEntity>?): List<DishModel> {
        val dishModels: MutableList<DishModel> = ArrayList()
        if (dishEntities != null) {
            for (dish in dishEntities) {
                dishModels.add(transform(dish))
            }
        }
        return dishModels
    }
}
