/*
 * Converts store entities into StoreModel objects by copying seven fields, and maps a list into a
 * new list of the same order and size.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.StoreEntity
import garrerix.oenoneo.myoneo.presentation.model.StoreModel

class StoreMapper {


    fun transform(entity: StoreEntity): StoreModel {
        return StoreModel(entity.id, entity.type, entity.logoUrl, entity.title, entity.price, entity.subTitle, entity.url)
    }

    fun transform(listEntity: List<StoreEntity>) : List<StoreModel>{

        val listStore = arrayListOf<StoreModel>()
        for (item in listEntity){
            listStore.add(transform(item))
        }
        return listStore
    }


}
