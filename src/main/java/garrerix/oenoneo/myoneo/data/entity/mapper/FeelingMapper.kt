/*
 * Builds FeelingModel objects from feeling entities, either singly or by mapping a list element by
 * element in order.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.FeelingEntity
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel

class FeelingMapper {


    fun transform(entity: FeelingEntity): FeelingModel {
        // The final argument is fixed at false, whatever the entity holds.
        return FeelingModel(entity.id, entity.image, entity.alternareImage,
                entity.name, entity.nb, false)
    }


    fun transform(entities: List<FeelingEntity>): List<FeelingModel> {
        return entities.map { transform(it) }.toMutableList()
    }


}
